package flipboard.model.flapresponse;

import flipboard.model.TopicInfo;

import java.util.List;

/**
 * The topics the server recommends to a user.
 */
public class ServerTopicPickerResponse extends FlipboardBaseResponse {
    /**
     * Each topic may hold children of its own.
     */
    public List<TopicInfo> topics;
}
