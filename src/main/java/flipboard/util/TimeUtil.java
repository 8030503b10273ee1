package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class TimeUtil {

    /** How long ago the time was, such as "5 minutes ago"; abbreviated ("5 min. ago") when asked. */
    public static String formatRelative(Context context, long timeMillis, boolean abbreviate) {
        // A minute is the finest unit, so seconds are never shown. A zero flag gives the full
        // wording.
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                abbreviate ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }
}
