package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * Save result handler: it moves the work to the manager's thread through post, where success and
 * failure are handled.
 */
final class EditMagazineFragment$5 implements FlapCallback {
    final EditMagazineFragment fragment;
    final Runnable runnable;
    final ProgressDialogFragment dialog;

    EditMagazineFragment$5(EditMagazineFragment editMagazineFragment, Runnable runnable, ProgressDialogFragment progressDialogFragment) {
        fragment = editMagazineFragment;
        this.runnable = runnable;
        dialog = progressDialogFragment;
    }

    /** Cancels the pending progress dialog and dismisses it if it is already showing. */
    static void hideProgress(EditMagazineFragment$5 callback) {
        // Removing the pending show first means a dialog that has not appeared yet never will.
        FlipboardManager.instance.removeCallbacks(callback.runnable);
        // The dialog is dismissed only while the activity is running.
        if (callback.fragment.activity.isRunning) {
            callback.dialog.dismiss();
        }
    }

    @Override
    public final void notifySuccess(Object obj) {
        Log log = FlipboardActivity.log;
        fragment.flipboardManager.post(new EditMagazineFragment$5$1(this));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        Log log = FlipboardActivity.log;
        // With no activity there is no place for the error, so nothing is posted.
        if (fragment.activity != null) {
            fragment.flipboardManager.post(new EditMagazineFragment$5$2(this));
        }
    }

}
