package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.app.FlipboardApplication;

/**
 * A dialog with a title, a message and up to two buttons, which report to its callbacks. With
 * autoDismiss off, the positive button leaves the dialog open for the callbacks to close.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public String title;
    public CharSequence message;
    public DialogCallbacks callbacks;
    public boolean autoDismiss = true;
    int positiveButton;
    int negativeButton;

    /**
     * Resolved at once through the application, so it works before the fragment has an activity.
     */
    public void setMessage(int messageId) {
        message = FlipboardApplication.instance.getText(messageId);
    }

    public void setPositiveButton(int textId) {
        positiveButton = textId;
    }

    public void setNegativeButton(int textId) {
        negativeButton = textId;
    }

    /** The builder of this dialog, with its title, message and buttons. */
    AlertDialog.Builder builder() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, that is the negative one, goes to
                // onNegativeClick.
                if (callbacks != null && which == DialogInterface.BUTTON_POSITIVE) {
                    callbacks.onPositiveClick(ConfirmDialogFragment.this);
                } else if (callbacks != null) {
                    callbacks.onNegativeClick(ConfirmDialogFragment.this);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        // 0 leaves the button out; the same holds for the negative button.
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, listener);
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, listener);
        }
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder().create();
    }

    /** Closes the dialog; one that is not showing, or not shown yet, stays closed. */
    @Override
    public void dismiss() {
        // A fragment that was never added has no fragment manager, and there is then no dialog to
        // close.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown by onStart, so its buttons exist; replacing the positive button's
        // listener stops the dialog closing on its own. callbacks must be set when autoDismiss is
        // off, as the click calls it unchecked.
        if (!autoDismiss && getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onPositiveClick(ConfirmDialogFragment.this);
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel also ends in a dismissal, so the callbacks hear onCancel and then onDismiss.
        super.onCancel(dialog);
        if (callbacks != null) {
            callbacks.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callbacks != null) {
            callbacks.onDismiss(this);
        }
    }
}
