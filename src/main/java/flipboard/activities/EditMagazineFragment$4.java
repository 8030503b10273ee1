package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;

/**
 * Shows the save progress dialog when run after the 500 ms delay.
 */
final class EditMagazineFragment$4 implements Runnable {
    final EditMagazineFragment fragment;
    final ProgressDialogFragment dialog;

    EditMagazineFragment$4(EditMagazineFragment editMagazineFragment, ProgressDialogFragment progressDialogFragment) {
        fragment = editMagazineFragment;
        dialog = progressDialogFragment;
    }

    @Override
    public final void run() {
        dialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
    }

}
