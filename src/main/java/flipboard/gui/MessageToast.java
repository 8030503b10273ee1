/*
 * Shows a message as a long Toast on the given activity. Nothing is kept; each call makes a new
 * toast.
 */
package flipboard.gui;

import android.widget.Toast;

import flipboard.activities.FlipboardActivity;

/**
 * Short messages to the user.
 */
public final class MessageToast {

    public static void showWarning(FlipboardActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
