package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.FlapCallback;
import flipboard.util.Log;
import flipboard.util.SectionActions;

/**
 * Cover reset result: success shows a "done" toast; failure only looks up the log and shows
 * nothing.
 */
final class EditMagazineFragment$6 implements FlapCallback {
    final EditMagazineFragment fragment;

    EditMagazineFragment$6(EditMagazineFragment editMagazineFragment) {
        fragment = editMagazineFragment;
    }

    @Override
    public final void notifySuccess(Object obj) {
        Log log = SectionActions.log;
        FLToast.show(fragment.activity, fragment.activity.getString(R.string.done_button));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        Log log = SectionActions.log;
    }

}
