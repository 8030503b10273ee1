package flipboard.model;

/**
 * A link from an item to a section.
 */
public class FeedSectionLink implements HasCommentaryItem {
    public String remoteid;
    public String title;
    public String feedType;
    public String socialId;
    public CommentaryResult.Item commentary;

    /**
     * withCounts makes no difference here: the commentary replaces any earlier one.
     */
    @Override
    public void setCommentary(CommentaryResult.Item commentary, boolean withCounts) {
        this.commentary = commentary;
    }
}
