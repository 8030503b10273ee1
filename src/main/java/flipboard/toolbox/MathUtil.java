package flipboard.toolbox;

public final class MathUtil {

    /** The text cut to at most maxLength characters. */
    public static String truncate(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    public static float clamp(float value, float min, float max) {
        // When min is above max, min is returned.
        return Math.max(min, Math.min(max, value));
    }
}
