package flipboard.activities;

import com.rengwuxian.materialedittext.validation.METValidator;

/**
 * Title validator: text is valid only when z is false and it is shorter than 140 characters, so
 * 139 passes and 140 fails.
 */
final class EditMagazineFragment$1 extends METValidator {
    final EditMagazineFragment fragment;

    EditMagazineFragment$1(EditMagazineFragment editMagazineFragment, String str) {
        super(str);
        fragment = editMagazineFragment;
    }

    @Override
    public final boolean isValid(CharSequence charSequence, boolean z) {
        return !z && charSequence.length() < 140;
    }

}
