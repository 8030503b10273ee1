package flipboard.model;

import java.util.List;

/**
 * The commentary of several items, sections or cross posts, as the server returns it.
 */
public class CommentaryResult {
    public List<Item> items;

    /** The commentary of one item, section or cross post. */
    public static class Item {
        public String id;
        public int likeCount;
        public int shareCount;
        public int commentCount;
        public List<Commentary> commentary;
    }
}
