package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;
import flipboard.util.SectionActions;

/**
 * Delete confirmation: the buttons are swapped, so the negative button is the delete action.
 */
final class EditMagazineFragment$7 extends DialogCallbacks {
    final EditMagazineFragment fragment;

    EditMagazineFragment$7(EditMagazineFragment editMagazineFragment) {
        fragment = editMagazineFragment;
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        super.onNegativeClick(dialog);
        // The delete is requested before the screen closes, and it is requested whether or not the
        // activity is running.
        SectionActions.deleteMagazine(fragment.magazine.magazineTarget);
        if (fragment.activity.isRunning) {
            // Result code 1 tells the caller the magazine was deleted.
            fragment.activity.setResult(1);
            fragment.activity.finish();
        }
    }

}
