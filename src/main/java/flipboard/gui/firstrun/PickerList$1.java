package flipboard.gui.firstrun;

import android.text.TextUtils;

import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.toolbox.rx.ResponseCallback;

import java.util.List;

/**
 * Fills a magazine row from the recommendation response for one topic.
 */
final class PickerList$1 extends ResponseCallback {
    final PickerList pickerList;
    final TopicPickerGroup group;
    final TopicInfo topic;

    PickerList$1(PickerList pickerList, TopicPickerGroup group, TopicInfo topic) {
        super();
        this.pickerList = pickerList;
        this.group = group;
        this.topic = topic;
    }

    @Override
    public final void onNext(Object o) {
        int added = 0;
        RecommendedMagazinesResponse result = (RecommendedMagazinesResponse) o;
        // Loading is cleared even on failure; isLoaded stays false then, so selecting the topic
        // again sends a new request.
        this.group.isLoading = false;
        if (result != null && result.success) {
            List<Magazine> magazines = result.getResultsForTopic(this.topic.remoteid);
            // Topic rows keep at most 12 magazines, matching the 12 requested; publisher rows have
            // no limit.
            int magazineLimit = this.group.isPublisherRow ? Integer.MAX_VALUE : 12;
            if (magazines != null) {
                for (int i = 0, size = magazines.size(); i < size && added < magazineLimit; i++) {
                    Magazine magazine = magazines.get(i);
                    // Magazines with no title, no valid image or already followed are skipped and
                    // do not count toward the limit.
                    if (!TextUtils.isEmpty(magazine.title) && magazine.image != null && magazine.image.hasValidUrl()
                            && !pickerList.followedIds.contains(magazine.remoteid)) {
                        this.group.magazines.add(magazine);
                        added++;
                    }
                }
            }

            if (!this.group.magazines.isEmpty()) {
                int position = pickerList.indexOfRow(this.group);
                if (position != -1) {
                    pickerList.adapter.notifyItemChanged(position);
                }
            } else {
                // An empty result removes the row unless it is a publisher row or has selections.
                pickerList.removeMagazineRow(this.group);
            }
            this.group.isLoaded = true;
        }
    }

    @Override
    public final void onError(Throwable e) {
        this.group.isLoading = false;
        // On error the row is removed and stays unloaded, so a later selection retries.
        pickerList.removeMagazineRow(this.group);
    }
}
