package flipboard.model;

/**
 * An image and its size.
 */
public class Image {
    public String smallURL;
    public String largeURL;
    public int original_width;
    public int original_height;
    /** Who the image is by. */
    public String attribution;

    public boolean isLandscape() {
        // A square image counts as landscape, as does one whose size is unknown and so 0 by 0.
        return original_width >= original_height;
    }

    public boolean hasValidUrl() {
        return getUrl() != null;
    }

    /** The largest URL the image has, or null. */
    public String getUrl() {
        // An empty URL counts as none. With largeURL "" and smallURL set, smallURL is returned.
        return largeURL != null && !largeURL.isEmpty() ? largeURL : smallURL != null && !smallURL.isEmpty() ? smallURL : null;
    }
}
