package flipboard.model.flapresponse;

/**
 * Check success first; result is read as the short URL.
 */
public class ShortenURLResponse extends FlipboardBaseResponse {
    /** The short URL. */
    public String result;
}
