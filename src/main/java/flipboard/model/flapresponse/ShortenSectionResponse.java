package flipboard.model.flapresponse;

public class ShortenSectionResponse extends FlipboardBaseResponse {
    /** The section's short URL; its last path segment is the section id. */
    public String result;
    /**
     * Package-private; read it through getPermalink.
     */
    String permalink;

    public String getPermalink() {
        return permalink;
    }
}
