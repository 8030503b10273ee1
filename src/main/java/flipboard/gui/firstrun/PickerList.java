/*
 * Builds the rows of a topic picker for a RecyclerView adapter, packing topics left to right into
 * rows by their measured text width. When a topic is selected, a magazine row can be inserted
 * under that topic's row and filled when recommendations load. setTopicInfo seeds the list from
 * the topic info's tranches and a shuffled pool. loadMoreTopics appends more topics, first taking
 * children of topics that toggleTopic queued as selected. Search results live in separate rows,
 * and restoreOriginalList moves topics picked during search to the front of the main list.
 * Followed section ids are filtered out of topics and magazines, and changes are reported to the
 * adapter.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.io.NetworkManager;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.rx.ResponseCallback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Encapsulates the logic for keeping track of the currently shown and selected items in the topic picker.
 */
public final class PickerList {
    /**
     * Compared by identity in setTopicInfo, so passing the same object again does nothing.
     */
    private FirstLaunchTopicInfo currentTopicInfo;
    RecyclerView.Adapter adapter;
    /**
     * Fetched from FlipboardManager the first time addMagazineRow finds it non-null, then reused
     * for every rebuild.
     */
    private FirstLaunchPublisherMagazines publisherMagazines;

    /**
     * Topics waiting to be appended by loadMoreTopics, which tops it up to 22; the third tranche
     * starts here.
     */
    private final List<TopicInfo> pendingTopics = new ArrayList<>(22);
    /**
     * Selected topics in selection order; loadMoreTopics polls them to append their children, so a
     * selection contributes children once until it is selected again.
     */
    private final Queue<TopicInfo> selectedTopicQueue = new ArrayDeque<>(22);
    /**
     * Shuffled parents and children from the topic hierarchy; loadMoreTopics takes from its end.
     */
    private final List<TopicInfo> topicPool = new ArrayList<>();
    /**
     * Every topic appended to the main list, in order, including followed ones that fillRow skips;
     * used to avoid repeats and to rebuild rows.
     */
    private final List<TopicInfo> shownTopics = new ArrayList<>();

    /**
     * Keyed by remoteid and not cleared by setTopicInfo, so selections survive a change of topic
     * info.
     */
    final Map<String, TopicInfo> selectedTopics = new HashMap<>();
    final Map<String, Magazine> selectedMagazines = new HashMap<>();
    /**
     * Remote ids of the user's sections; topics and magazines with these ids are never shown.
     */
    final Set<String> followedIds = new HashSet<>();

    /**
     * Main list: optional header, optional publisher magazine row, topic rows, and topic magazine
     * rows placed right after the row holding their topic.
     */
    private final List<TopicPickerItem> rows = new ArrayList<>();
    /**
     * Topic rows only, in order; appendTopics tops up the last one before creating new rows.
     */
    private final List<TopicPickerRow> topicRows = new ArrayList<>();
    private final Map<String, TopicPickerGroup> shownMagazineRows = new HashMap<>();
    /**
     * Every magazine row ever created, by topic id, so reselecting a topic reuses a loading or
     * loaded row without a new request.
     */
    private final Map<String, TopicPickerGroup> magazineRowCache = new HashMap<>();
    /**
     * Measured widths keyed by title; equal titles share one measurement.
     */
    private final Map<String, Integer> topicWidths = new HashMap<>();
    private final List<TopicPickerItem> searchResultRows = new ArrayList<>();
    /**
     * Topics selected while search results are shown, merged into the main list by
     * restoreOriginalList.
     */
    private final List<TopicInfo> topicsSelectedInSearch = new ArrayList<>();
    private PickerList.DisplayState displayState = PickerList.DisplayState.ORIGINAL_LIST;
    private TextView measureView;
    private int rowWidth;
    private boolean supportsMagazinePickers = false;
    private boolean supportsHeaderRow = false;

    public PickerList(RecyclerView.Adapter adapter, int availableWidth, int rowLayout, int titleLayout, boolean supportsHeaderRow, boolean supportsMagazinePickers) {
        this.adapter = adapter;

        LayoutInflater inflater = LayoutInflater.from(FlipboardApplication.instance);
        ViewGroup layout = (ViewGroup) inflater.inflate(rowLayout, null);
        measureView = (TextView) inflater.inflate(titleLayout, layout, false);
        // The title view is measured later to size topics; the row's horizontal padding is
        // subtracted here, e.g. 720 available with 16 padding on each side gives 688.
        rowWidth = availableWidth - layout.getPaddingLeft() - layout.getPaddingRight();
        this.supportsHeaderRow = supportsHeaderRow;
        this.supportsMagazinePickers = supportsMagazinePickers;
    }

    public final void setTopicInfo(FirstLaunchTopicInfo topicInfo) {
        if (currentTopicInfo != topicInfo) {
            // State is reset only when replacing an earlier info; selectedTopics, magazineRowCache
            // and topicWidths survive the switch.
            if (currentTopicInfo != null) {
                rows.clear();
                topicRows.clear();
                shownMagazineRows.clear();
                shownTopics.clear();
                followedIds.clear();
                pendingTopics.clear();
                selectedTopicQueue.clear();
                topicPool.clear();
                adapter.notifyDataSetChanged();
            }
            currentTopicInfo = topicInfo;

            if (FlipboardManager.instance.debugChecksEnabled) {
                currentTopicInfo.checkDuplicates();
            }

            // followedIds must be filled before any row is built, because addMagazineRow and
            // fillRow drop followed ids.
            for (Section section : FlipboardManager.instance.user.sections) {
                followedIds.add(section.meta.remoteid);
            }

            addHeaderRow();
            addMagazineRow();

            // First tranche keeps its given order; second tranche is shuffled as a copy so the
            // topic info's own list is untouched.
            if (currentTopicInfo.alwaysFirstTrancheTopics != null) {
                appendTopics(currentTopicInfo.alwaysFirstTrancheTopics);
            }

            if (currentTopicInfo.secondTrancheTopics != null) {
                List<TopicInfo> temp = new ArrayList<>(currentTopicInfo.secondTrancheTopics);
                Collections.shuffle(temp);
                appendTopics(temp);
            }
            if (currentTopicInfo.thirdTrancheTopics != null) {
                // The third tranche is not shown yet; loadMoreTopics appends it with the first
                // batch.
                pendingTopics.addAll(currentTopicInfo.thirdTrancheTopics);
            }

            if (currentTopicInfo.topicHierarchy != null) {
                for (TopicInfo info : currentTopicInfo.topicHierarchy) {
                    topicPool.add(info);
                    if (info.children != null && !info.children.isEmpty()) {
                        topicPool.addAll(info.children);
                    }
                }
                Collections.shuffle(topicPool);
            }
        }
    }

    private void addHeaderRow() {
        if (supportsHeaderRow) {
            // The header always goes to position 0, ahead of any rows already present.
            rows.add(0, new TopicPickerHeader());
            adapter.notifyItemInserted(0);
        }
    }

    private void addMagazineRow() {
        if (supportsMagazinePickers) {
            // publisher magazines row
            if (publisherMagazines == null) {
                publisherMagazines = FlipboardManager.instance.getFirstLaunchPublisherMagazines();
            }
            if (publisherMagazines != null) {
                TopicPickerGroup magazineGroup = new TopicPickerGroup();
                magazineGroup.isPublisherRow = true;
                for (Magazine magazine : publisherMagazines.magazines) {
                    // Magazines the user already follows are left out, and the row is added only
                    // if some remain.
                    if (!followedIds.contains(magazine.remoteid)) {
                        magazineGroup.magazines.add(magazine);
                    }
                }
                if (!magazineGroup.magazines.isEmpty()) {
                    rows.add(magazineGroup);
                    adapter.notifyItemInserted(rows.size() - 1);
                }
            }
        }
    }

    /**
     * Replaces the search result list with the given list of topics.
     */
    public final void setSearchResults(List<TopicInfo> topics) {
        // Copied because fillRow removes placed and skipped topics from the list it is given.
        List<TopicInfo> topicsToFill = new ArrayList<>(topics);

        // mark search results that are already selected
        for (TopicInfo r : topicsToFill) {
            // The flag is set on the passed TopicInfo objects, so results already selected
            // elsewhere appear selected.
            if (selectedTopics.containsKey(r.remoteid)) {
                r.isSelected = true;
            }
        }

        searchResultRows.clear();
        // Each pass creates a fresh row and lets fillRow take as many topics as fit.
        while (!topicsToFill.isEmpty()) {
            TopicPickerRow row = new TopicPickerRow(this);
            fillRow(row, topicsToFill);
            searchResultRows.add(row);
        }

        setDisplayState(DisplayState.SEARCH_RESULTS);
    }

    /**
     * Restores the original list of topics. This is shown by default.
     */
    public final void restoreOriginalList() {
        if (!topicsSelectedInSearch.isEmpty()) {
            // find selected topics that are already shown
            Iterator<TopicInfo> iterator = topicsSelectedInSearch.iterator();
            while (iterator.hasNext()) {
                TopicInfo topic = iterator.next();
                // Picks already present in the main list are dropped from the merge and only
                // marked selected there.
                TopicInfo existingTopic = findShownTopic(topic.remoteid);
                if (existingTopic != null) {
                    // already shown; remove from pending list
                    iterator.remove();
                    existingTopic.isSelected = true;
                }
            }

            // show selected topics not already shown
            if (!topicsSelectedInSearch.isEmpty()) {
                // Remaining picks go to the front, e.g. shown [A, B] with picks [C] becomes [C, A,
                // B]; this shifts all packing, so every row is rebuilt from shownTopics.
                shownTopics.addAll(0, topicsSelectedInSearch);

                // shownTopics is up to date; we just need to update the UI
                topicRows.clear();
                // No per-item notifications are sent during the rebuild; setDisplayState below
                // calls notifyDataSetChanged.
                rows.clear();
                addHeaderRow();
                addMagazineRow();

                List<TopicInfo> temp = new ArrayList<>(shownTopics);
                while (!temp.isEmpty()) {
                    TopicPickerRow row = new TopicPickerRow(this);
                    fillRow(row, temp);
                    topicRows.add(row);
                    rows.add(row);
                }

                // add magazine rows
                if (supportsMagazinePickers) {
                    // Each magazine row goes right after its topic's current row, recomputed per
                    // row so earlier insertions are counted; a row whose topic is not shown stays
                    // out of rows but remains in shownMagazineRows.
                    for (TopicPickerGroup r : shownMagazineRows.values()) {
                        int index = indexOfRowContaining(findShownTopic(r.topicId));
                        if (index != -1) {
                            rows.add(index + 1, r);
                        }
                    }
                }
            }
            topicsSelectedInSearch.clear();
        }
        searchResultRows.clear();
        setDisplayState(DisplayState.ORIGINAL_LIST);
    }

    /**
     * Linear search by remoteid; a null id returns null without scanning.
     */
    private TopicInfo findShownTopic(String topicId) {
        if (topicId != null) {
            for (TopicInfo info : shownTopics) {
                if (topicId.equals(info.remoteid)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Any state change redraws the whole list, since getRows switches between different lists.
     */
    public final void setDisplayState(DisplayState displayState) {
        this.displayState = displayState;
        adapter.notifyDataSetChanged();
    }

    public final List<TopicPickerItem> getRows() {
        if (displayState == DisplayState.HIDE_ALL) {
            return Collections.emptyList();
        }
        return displayState == DisplayState.SEARCH_RESULTS ? searchResultRows : rows;
    }

    /**
     * Selects or deselects a topic.
     *
     * @return true if the topic has been selected, false if it's been deselected
     */
    public final boolean toggleTopic(TopicInfo topic) {
        boolean selectTopic;
        // Deselecting removes the topic from the map, the search picks and the queue, and in the
        // main list removes its magazine row unless magazines were picked in it.
        if (selectedTopics.containsKey(topic.remoteid)) {
            selectedTopics.remove(topic.remoteid);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                topicsSelectedInSearch.remove(topic);
            }
            selectedTopicQueue.remove(topic);

            if (supportsMagazinePickers && displayState == DisplayState.ORIGINAL_LIST) {
                TopicPickerGroup magazineGroup = shownMagazineRows.get(topic.remoteid);
                if (magazineGroup != null) {
                    removeMagazineRow(magazineGroup);
                }
            }
            selectTopic = false;
        } else {
            selectedTopics.put(topic.remoteid, topic);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                topicsSelectedInSearch.add(topic);
            }
            selectedTopicQueue.offer(topic);

            if (supportsMagazinePickers && displayState == DisplayState.ORIGINAL_LIST) {
                // add magazine row if needed
                TopicPickerGroup row = magazineRowCache.get(topic.remoteid);
                // A cached row is reused even offline; a new row and its request are created only
                // while NetworkManager reports a connection.
                if (row != null || NetworkManager.instance.isConnected()) {
                    // only make network requests if online
                    if (row == null) {
                        row = new TopicPickerGroup();
                        row.topicId = topic.remoteid;
                        row.title = FlipboardApplication.instance.getString(R.string.first_launch_magazine_picker_row_header);
                        magazineRowCache.put(topic.remoteid, row);
                    }
                    // The isLoading and isLoaded flags limit each row to one request at a time; a
                    // failed response clears isLoading without setting isLoaded, so a later
                    // selection asks again.
                    if (!row.isLoading && !row.isLoaded) {
                        // make request
                        row.isLoading = true;

                        // Asks for 12 magazines for this one topic off the main thread and
                        // delivers the response on it.
                        Observable observable = FlapService.getNetwork().getRecommendedMagazinesForTopics(
                                12, Collections.singletonList(topic.remoteid))
                                .subscribeOn(FlipboardManager.backgroundScheduler).observeOn(AndroidSchedulers.mainThread());
                        observable.subscribe(new MagazineRowCallback(this, row, topic));
                    }
                    // A loaded row with no magazines is skipped; otherwise the row is inserted
                    // even while loading, and MagazineRowCallback later fills or removes it.
                    if (row.isLoaded && row.magazines.isEmpty()) {
                        // empty magazine list; no row to add
                    } else if (!shownMagazineRows.containsKey(topic.remoteid)) {
                        // add the magazine row below the topic's row now and fill it if and when the results arrive
                        int position = indexOfRowContaining(topic);
                        if (position != -1) {
                            rows.add(position + 1, row);
                            shownMagazineRows.put(topic.remoteid, row);
                            adapter.notifyItemInserted(position + 1);
                        }
                    }
                }
            }
            selectTopic = true;
        }
        return selectTopic;
    }

    /**
     * Removes the given row if its selected item count is 0.
     */
    /*package*/ final void removeMagazineRow(TopicPickerGroup row) {
        // Publisher rows and rows with selected magazines stay; the index is taken before removal
        // so the adapter is told the right position.
        if (row != null && !row.isPublisherRow && row.selectedCount <= 0) {
            int rowIndex = indexOfRow(row);
            if (rowIndex != -1) {
                rows.remove(rowIndex);
            }
            // The map entry goes even when the row is not in rows, so the topic can get its row
            // back on a later selection.
            shownMagazineRows.remove(row.topicId);
            if (rowIndex != -1) {
                adapter.notifyItemRemoved(rowIndex);
            }
        }
    }

    public final void loadMoreTopics() {
        int minItem = 0;
        // Runs only in the main list and while the pool or pending list still has topics.
        if (displayState == DisplayState.ORIGINAL_LIST && (!topicPool.isEmpty() || !pendingTopics.isEmpty())) {
            int pendingListMax = 22;
            int currentPendingCount = pendingTopics.size();
            // Children of selected topics may use about half the free pending slots: with 4
            // pending, max is (22 - 4) / 2 = 9. The cap is checked before each polled topic, so
            // all children of the last polled topic are added even past it.
            int max = (pendingListMax - currentPendingCount) / 2;
            // Read up front so only topics queued before this call are polled.
            int queueLength = selectedTopicQueue.size();

            // first take children of selected topics
            for (int i = 0; i < queueLength && minItem < max; i++) {
                TopicInfo topic = selectedTopicQueue.poll();
                if (topic.children != null && !topic.children.isEmpty()) {
                    for (TopicInfo child : topic.children) {
                        if (!shownTopics.contains(child)) {
                            // A child moved to pending leaves the pool so the loop below cannot
                            // add it again.
                            topicPool.remove(child);
                            pendingTopics.add(child);
                            ++minItem;
                        }
                    }
                }
            }
            // Takes from the end of the pool until 22 are pending, skipping topics already shown.
            while (pendingTopics.size() < pendingListMax && !topicPool.isEmpty()) {
                TopicInfo topicInfo = topicPool.remove(topicPool.size() - 1);
                if (!shownTopics.contains(topicInfo)) {
                    pendingTopics.add(topicInfo);
                }
            }

            if (!pendingTopics.isEmpty()) {
                // Pending topics are shuffled, appended and cleared; appendTopics works on its own
                // copy.
                Collections.shuffle(pendingTopics);
                appendTopics(pendingTopics);
                pendingTopics.clear();
            }
        }
    }

    private void appendTopics(List<TopicInfo> topics) {
        shownTopics.addAll(topics);
        List<TopicInfo> topicsToFill = new ArrayList<>(topics);

        // fill the last row if it isn't full
        if (!topicRows.isEmpty()) {
            int lastRow = topicRows.size() - 1;
            TopicPickerRow rowRenderer = topicRows.get(lastRow);
            if (fillRow(rowRenderer, topicsToFill)) {
                // update last row
                adapter.notifyItemChanged(indexOfRow(rowRenderer));
            }
        }

        // create new rows from the remaining topics
        int endIndex = rows.size();
        int rowsCreated = 0;
        while (!topicsToFill.isEmpty()) {
            TopicPickerRow row = new TopicPickerRow(this);
            fillRow(row, topicsToFill);
            topicRows.add(row);
            rows.add(row);
            ++rowsCreated;
        }
        adapter.notifyItemRangeInserted(endIndex, rowsCreated);
    }

    /**
     * Fills a row with topics. Removes the used topics from the list.
     *
     * @param row           The row to fill
     * @param topicsToFill The list of topics to use
     * @return Whether the row has been modified
     */
    private boolean fillRow(TopicPickerRow row, List<TopicInfo> topicsToFill) {
        Iterator<TopicInfo> iterator = topicsToFill.iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
            TopicInfo topic = iterator.next();
            // Followed topics are removed from the list for good rather than deferred.
            if (followedIds.contains(topic.remoteid)) {
                // topic already followed; skip
                iterator.remove();
                continue;
            }
            Integer topicWidth = topicWidths.get(topic.title);
            if (topicWidth == null) {
                // measure and memoize the topic's width
                measureView.setText(topic.title);
                measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                topicWidth = FLViewGroup.getMeasuredWidthWithMargins(measureView);
                topicWidths.put(topic.title, topicWidth);
            }
            // A topic wider than an empty row could never fit, so it is dropped from the list.
            if (topicWidth > rowWidth) {
                // topic is too long even if it's the only item in the row
                iterator.remove();
                continue;
            }

            // E.g. rowWidth 688, row width 600 and topic 120 give 720, so filling stops; the topic
            // stays first in the list for the next row, and shorter topics after it wait too,
            // keeping their order.
            int newWidth = topicWidth + row.width;
            if (newWidth > rowWidth) {
                // topic is too long for this row; its turn may come later
                break;
            }

            // assign topic to this row
            iterator.remove();
            row.topics.add(topic);
            row.width = newWidth;
            changed = true;
        }
        // True only when at least one topic was placed; topics dropped or skipped do not count.
        return changed;
    }

    /**
     * Returns the first row from the top whose containsTopic matches, or -1.
     */
    private int indexOfRowContaining(TopicInfo info) {
        for (int i = 0, size = rows.size(); i < size; i++) {
            if (rows.get(i).containsTopic(info)) {
                return i;
            }
        }
        return -1;
    }

    /*package*/ final int indexOfRow(TopicPickerItem row) {
        // Compares by identity, scanning from the end, and returns -1 when the row is not in the
        // main list.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    public enum DisplayState {
        ORIGINAL_LIST,
        SEARCH_RESULTS,
        HIDE_ALL
    }

    /**
     * Handles one magazine recommendation response for a topic row; observeOn in toggleTopic
     * delivers it on the main thread.
     */
    static final class MagazineRowCallback extends ResponseCallback {
        final PickerList pickerList;
        final TopicPickerGroup group;
        final TopicInfo topic;

        MagazineRowCallback(PickerList pickerList, TopicPickerGroup group, TopicInfo topic) {
            super();
            this.pickerList = pickerList;
            this.group = group;
            this.topic = topic;
        }

        @Override
        public final void onNext(Object o) {
            int added = 0;
            RecommendedMagazinesResponse result = (RecommendedMagazinesResponse) o;
            this.group.isLoading = false;
            if (result != null && result.success) {
                List<Magazine> magazines = result.getResultsForTopic(this.topic.remoteid);
                // Publisher rows take every valid magazine; topic rows stop at 12.
                int magazineLimit = this.group.isPublisherRow ? Integer.MAX_VALUE : 12;
                if (magazines != null) {
                    for (int i = 0, size = magazines.size(); i < size && added < magazineLimit; i++) {
                        Magazine magazine = magazines.get(i);
                        // Only magazines with a title, an image with a valid URL and an id not
                        // already followed are kept.
                        if (!TextUtils.isEmpty(magazine.title) && magazine.image != null && magazine.image.hasValidUrl()
                                && !pickerList.followedIds.contains(magazine.remoteid)) {
                            this.group.magazines.add(magazine);
                            added++;
                        }
                    }
                }

                // A filled row is redrawn in place if still shown; an empty one is removed, unless
                // magazines in it were selected.
                if (!this.group.magazines.isEmpty()) {
                    int position = pickerList.indexOfRow(this.group);
                    if (position != -1) {
                        pickerList.adapter.notifyItemChanged(position);
                    }
                } else {
                    pickerList.removeMagazineRow(this.group);
                }
                // isLoaded is set only for a successful response, so unsuccessful ones leave the
                // row eligible for another request.
                this.group.isLoaded = true;
            }
        }

        @Override
        public final void onError(Throwable e) {
            // On error the row is removed while it has no selections; isLoaded stays false, so
            // reselecting the topic retries.
            this.group.isLoading = false;
            pickerList.removeMagazineRow(this.group);
        }
    }
}
