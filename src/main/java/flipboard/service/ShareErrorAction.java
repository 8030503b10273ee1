/*
 * Shows a generic share-error dialog with one OK button over the given activity when a share
 * pipeline fails; the throwable's message isn't shown.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialogFragment;

import rx.functions.Action1;

final class ShareErrorAction implements Action1<Throwable> {
    final FlipboardActivity activity;

    ShareErrorAction(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Throwable throwable) {
        // error dialog
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setMessage(R.string.share_error_generic);
        confirmDialogFragment.setPositiveButton(R.string.ok_button);
        // This uses the activity's fragment manager, so it needs the main thread that
        // shortenSection switches to.
        confirmDialogFragment.show(activity.getSupportFragmentManager(), "error");
    }
}
