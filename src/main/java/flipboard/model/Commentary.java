package flipboard.model;

/**
 * One comment, like or share on an item.
 */
public class Commentary {
    public String id;
    public String type;
    public String text;
    public String authorDisplayName;
    public String authorUsername;
    public String userid;
    public String service;
    public Image authorImage;
    /** When it was written, in seconds. */
    public long dateCreated;
    /**
     * Null when the JSON has no sectionLinks, as Gson leaves absent fields unset.
     */
    public java.util.List<FeedSectionLink> sectionLinks;
}
