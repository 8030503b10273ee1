package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;

/**
 * Where the app's clickable texts lead.
 */
public final class TextClickHelper {

    /** Opens the sign-in screen. */
    public static void launch(FlipboardActivity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
