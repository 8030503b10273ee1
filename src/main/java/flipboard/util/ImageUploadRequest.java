package flipboard.util;

/**
 * An image file to upload, with its caption.
 */
public class ImageUploadRequest {
    /**
     * A plain holder with no checks, so either field may be left null.
     */
    public String path;
    public String caption;
}
