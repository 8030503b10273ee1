package flipboard.gui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A dialog that shows work going on, with its message.
 */
public class ProgressDialogFragment extends ConfirmDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        // Indeterminate: no amount of progress is shown, only that work is going on.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
