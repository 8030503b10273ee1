package flipboard.activities;

import android.animation.Animator;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;
import flipboard.gui.dialog.TextDialogFragment;
import flipboard.toolbox.KeyboardHelper;

/**
 * Callbacks for the title and description dialogs; an accepted value is written only into the
 * preference summary and is not saved until saveChanges runs.
 */
final class EditMagazineFragment$2 extends DialogCallbacks {
    final EditMagazineFragment fragment;
    final TextDialogFragment textDialogFragment;
    final Preference preference;

    EditMagazineFragment$2(EditMagazineFragment editMagazineFragment, TextDialogFragment textDialogFragment, Preference preference) {
        fragment = editMagazineFragment;
        this.textDialogFragment = textDialogFragment;
        this.preference = preference;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        // With no edit field, pressing OK does nothing and the dialog stays open.
        if (textDialogFragment.editText != null) {
            if (textDialogFragment.editText.validate()) {
                preference.setSummary(textDialogFragment.editText.getText().toString());
                dialog.dismiss();
                return;
            }
            // Invalid input shakes the field and keeps the dialog open.
            Animator animator = KeyboardHelper.shakeAnimator(textDialogFragment.editText);
            animator.start();
        }
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        // Hides the keyboard on every dismissal, whether by OK, Cancel or otherwise.
        KeyboardHelper.hideKeyboard(fragment.getActivity());
    }

}
