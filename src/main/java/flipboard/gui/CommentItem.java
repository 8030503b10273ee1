package flipboard.gui;

import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

import java.util.List;

/**
 * A row of the comments list: a comment, or the item's caption as its author's first comment.
 */
public class CommentItem {
    public String id;
    public String userId;
    public String service;
    public String text;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    /** When it was written, in milliseconds. */
    public long dateCreated;
    public FeedSectionLink authorSectionLink;
    public List<FeedSectionLink> sectionLinks;
    /**
     * True when the writer is the item's own user.
     */
    public boolean isFromAuthor;
    /**
     * Caption rows are not counted as comments.
     */
    public boolean isCaption;
    /**
     * These three are set from the current user: they may delete their own comments and block or
     * flag others'.
     */
    public boolean canDelete;
    public boolean canBlock;
    public boolean canFlag;
}
