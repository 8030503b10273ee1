package flipboard.toolbox;

public final class StringUtil {

    /** The text with its first letter in upper case. */
    public static String capitalize(String s) {
        // null and "" come back as given. "abc" gives "Abc".
        return isNullOrEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
