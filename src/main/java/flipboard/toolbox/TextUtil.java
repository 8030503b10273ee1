package flipboard.toolbox;

public final class TextUtil {

    /** The text as a string; null gives "". */
    public static String asString(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
