package flipboard.util;

/**
 * A named log writing to the platform log. Formats are String.format's, plus "%-e" for an
 * exception's text and "%-E" for its stack trace.
 */
public final class Log {
    public static final Log main = getLog("main");

    final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(String name) {
        return new Log(name);
    }

    public void info(String format, Object... args) {
        android.util.Log.i(name, format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(name, format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(name, format(format, args));
    }

    /**
     * Throwable arguments are replaced in the args array itself. If "%-E" appears anywhere in the
     * format, every Throwable becomes its stack trace; otherwise each becomes its toString().
     */
    static String format(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Throwable) {
                Throwable t = (Throwable) args[i];
                args[i] = format.contains("%-E") ? android.util.Log.getStackTraceString(t) : t.toString();
            }
        }
        // The markers turn into plain %s only after the swap above, so each one prints the
        // converted text.
        return String.format(format.replace("%-E", "%s").replace("%-e", "%s"), args);
    }
}
