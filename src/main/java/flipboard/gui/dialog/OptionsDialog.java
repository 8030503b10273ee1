package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;

/**
 * A list of options; the listener is told the index of the one chosen.
 */
public class OptionsDialog extends DialogFragment {
    public CharSequence[] items;
    public DialogInterface.OnClickListener listener;

    public void show(FlipboardActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // items and listener must be set before the dialog is created; choosing an item closes the
        // dialog and tells the listener its index.
        return new AlertDialog.Builder(getActivity()).setItems(items, listener).create();
    }
}
