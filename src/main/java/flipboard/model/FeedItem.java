package flipboard.model;

import java.util.List;

/**
 * An item of a section's feed.
 */
public class FeedItem implements HasCommentaryItem {
    /**
     * Each is* check compares this exactly, case included, so a null type fails them all.
     */
    public String type;
    public String id;
    public String socialId;
    public String sourceURL;
    public String title;
    public FeedSectionLink section;
    public String sectionIdToReportWhenFlagged;
    public List<FeedItem> crossPosts;
    public CommentaryResult.Item commentary;
    /** The caption its author gave it. */
    public String plainText;
    public boolean hideCaptionInAttribution;
    public String service;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    /** When it was posted, in seconds. */
    public long dateCreated;
    /** The magazine its author flipped it into. */
    public FeedSectionLink authorSectionLink;

    public Image image;
    /** The items of a group or an album. */
    public List<FeedItem> items;
    public boolean hideOnCover;
    /** Not 0 for items not safe for work. */
    public int nsfw;
    public String partnerID;
    public String excerptText;
    /** Where the item's flip magazine page is, for items shown as one. */
    public String flipmagURL;

    public String getTitle() {
        return title;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public Image getImage() {
        return image;
    }

    /**
     * This is true even when the image has no usable URL; Image.hasValidUrl tells that.
     */
    public boolean hasImage() {
        return image != null;
    }

    /** The excerpt as plain text, without its HTML. */
    public String getStrippedExcerptText() {
        // The text is trimmed, as converting block tags such as paragraphs leaves line breaks at
        // the ends. Returns null when there is no excerpt.
        return excerptText == null ? null : android.text.Html.fromHtml(excerptText).toString().trim();
    }

    public boolean isFlipmagItem() {
        return flipmagURL != null;
    }

    public boolean isStatus() {
        return "status".equals(type);
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isGroup() {
        return "group".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isAudio() {
        return "audio".equals(type);
    }

    public String getPlainText() {
        return plainText;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return authorSectionLink;
    }

    public String getSocialId() {
        return socialId;
    }

    /** The id commentary is looked up by: the social id, or the item id when it has none. */
    public String getItemActivityId() {
        return socialId != null ? socialId : id;
    }

    public String getSectionIdToReportWhenFlagged() {
        return sectionIdToReportWhenFlagged;
    }

    public boolean isSection() {
        return "section".equals(type);
    }

    /**
     * withCounts makes no difference here: the commentary replaces any earlier one.
     */
    @Override
    public void setCommentary(CommentaryResult.Item commentary, boolean withCounts) {
        this.commentary = commentary;
    }
}
