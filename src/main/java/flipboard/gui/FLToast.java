/*
 * Wraps one short Toast made with empty text. setText replaces the text by resource id and returns
 * this for chaining. The static show makes and shows a separate toast from a plain string.
 */
package flipboard.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message whose text is set in a chain: newToast().setText(id).show().
 */
public class FLToast {
    final Toast toast;

    public FLToast(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public FLToast setText(int textId) {
        toast.setText(textId);
        return this;
    }

    public void show() {
        toast.show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
