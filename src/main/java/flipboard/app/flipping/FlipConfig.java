package flipboard.app.flipping;

/**
 * How pages flip: vertically (phones) or horizontally (tablets).
 */
public class FlipConfig {
    public final boolean vertical;

    /**
     * True for vertical flipping; the application passes true on phones.
     */
    public FlipConfig(boolean vertical) {
        this.vertical = vertical;
    }
}
