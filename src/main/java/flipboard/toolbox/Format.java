package flipboard.toolbox;

import java.util.Locale;

public final class Format {

    /** String.format in a fixed locale, so numbers in URLs and keys keep a dot. */
    public static String format(String format, Object... args) {
        // For example, format("%.1f", 1.5) gives "1.5" even where the default locale would write
        // "1,5".
        return String.format(Locale.US, format, args);
    }
}
