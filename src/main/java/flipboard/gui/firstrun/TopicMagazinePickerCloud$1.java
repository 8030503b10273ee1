package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;

import rx.Subscriber;

/**
 * Shows the topics the server recommends; on an error, or a failed answer, the cloud falls back to
 * the first-launch topics.
 */
public final class TopicMagazinePickerCloud$1 extends Subscriber<ServerTopicPickerResponse> {
    final TopicMagazinePickerCloud cloud;

    public TopicMagazinePickerCloud$1(TopicMagazinePickerCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void onNext(ServerTopicPickerResponse response) {
        if (!response.success || response.topics == null) {
            cloud.loadTopics();
            return;
        }
        FirstLaunchTopicInfo topicInfo = new FirstLaunchTopicInfo();
        topicInfo.alwaysFirstTrancheTopics = response.topics;
        cloud.pickerList.setTopicInfo(topicInfo);
    }

    @Override
    public void onError(Throwable e) {
        cloud.loadTopics();
    }

    @Override
    public void onCompleted() {
    }
}
