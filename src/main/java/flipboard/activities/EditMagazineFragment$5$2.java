package flipboard.activities;

import flipboard.app.R;

/**
 * Failure step: hides progress and shows an error icon; the edits stay on screen so the user can
 * try again.
 */
final class EditMagazineFragment$5$2 implements Runnable {
    final EditMagazineFragment$5 parent;

    EditMagazineFragment$5$2(EditMagazineFragment$5 fragment_5) {
        parent = fragment_5;
    }

    @Override
    public final void run() {
        EditMagazineFragment$5.hideProgress(parent);
        parent.fragment.activity.getStatusOverlay().showIcon(R.drawable.progress_fail, parent.fragment.activity.getString(R.string.edit_magazine_error_message));
    }
}
