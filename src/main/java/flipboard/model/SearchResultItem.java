package flipboard.model;

/**
 * One result of a section search.
 */
public class SearchResultItem {
    public static final String CATEGORY_MENTION = "mention";
    public static final String FEED_TYPE_TOP_RESULT = "topresult";

    public String category;
    /**
     * Typed Object, so callers must check its type before treating it as a string.
     */
    public Object remoteid;
    public String title;
    public String feedType;
    /** The query that found this result. */
    public transient String searchTerm;
}
