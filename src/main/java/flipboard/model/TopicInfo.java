package flipboard.model;

import java.util.List;

/**
 * A topic the user can pick.
 */
public class TopicInfo {
    public String remoteid;
    public String title;
    public String feedType;
    public List<TopicInfo> children;
    /**
     * Client-side state. It is transient, so serialisation leaves it out.
     */
    public transient boolean isSelected;
}
