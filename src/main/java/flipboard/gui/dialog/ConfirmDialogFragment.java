package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.FlipboardApplication;

/**
 * A dialog with a message and a button.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public String title;
    public CharSequence message;
    int positiveButton;

    public void setMessage(int messageId) {
        message = FlipboardApplication.instance.getText(messageId);
    }

    public void setPositiveButton(int textId) {
        positiveButton = textId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, null);
        }
        return builder.create();
    }
}
