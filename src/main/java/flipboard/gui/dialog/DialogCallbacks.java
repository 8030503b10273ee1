package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * What a dialog's buttons, cancel and dismissal do; each does nothing unless overridden.
 */
public abstract class DialogCallbacks {
    /**
     * Each callback gets the dialog, so one callbacks object can serve several dialogs.
     */
    public void onPositiveClick(DialogFragment dialog) {
    }

    public void onNegativeClick(DialogFragment dialog) {
    }

    public void onCancel(DialogFragment dialog) {
    }

    public void onDismiss(DialogFragment dialog) {
    }
}
