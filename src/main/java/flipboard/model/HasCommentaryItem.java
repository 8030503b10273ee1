package flipboard.model;

/**
 * Something that commentary from the server can be stored on.
 */
public interface HasCommentaryItem {
    /**
     * @param withCounts false when the commentary came from a full commentary request.
     */
    void setCommentary(CommentaryResult.Item commentary, boolean withCounts);
}
