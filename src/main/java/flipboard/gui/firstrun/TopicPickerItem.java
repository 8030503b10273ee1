package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * A row of the topic or magazine picker. Its view type is 0 for topics, 1 for magazines, 2 for
 * the introduction header and 3 for the bottom spacer.
 */
public abstract class TopicPickerItem {
    public abstract int getViewType();

    /**
     * Only topic rows hold topics; every other row answers false.
     */
    public boolean containsTopic(TopicInfo topic) {
        return false;
    }
}
