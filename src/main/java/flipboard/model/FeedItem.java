package flipboard.model;

import java.util.List;

/**
 * An item of a section's feed.
 */
public class FeedItem implements HasCommentaryItem {
    public String type;
    public String id;
    public String socialId;
    public String sourceURL;
    public String title;
    public FeedSectionLink section;
    public String sectionIdToReportWhenFlagged;
    public List<FeedItem> crossPosts;
    public CommentaryResult.Item commentary;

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

    @Override
    public void setCommentary(CommentaryResult.Item commentary, boolean withCounts) {
        this.commentary = commentary;
    }
}
