package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;

/**
 * Progress dialog callbacks: cancelling it only closes the dialog; the save request keeps going.
 */
final class EditMagazineFragment$3 extends DialogCallbacks {
    final EditMagazineFragment fragment;

    EditMagazineFragment$3(EditMagazineFragment editMagazineFragment) {
        fragment = editMagazineFragment;
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
        dialog.dismiss();
    }

}
