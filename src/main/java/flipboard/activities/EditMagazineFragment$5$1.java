package flipboard.activities;

import flipboard.app.R;

/**
 * Success step: records the saved magazine, then, if the activity still exists, hides progress,
 * shows a done check and closes the screen.
 */
final class EditMagazineFragment$5$1 implements Runnable {
    final EditMagazineFragment$5 parent;

    EditMagazineFragment$5$1(EditMagazineFragment$5 fragment_5) {
        parent = fragment_5;
    }

    @Override
    public final void run() {
        // The user's copy is updated even if the activity is already gone.
        parent.fragment.flipboardManager.user.updateMagazine(parent.fragment.magazine);
        if (parent.fragment.activity != null) {
            EditMagazineFragment$5.hideProgress(parent);
            parent.fragment.activity.getStatusOverlay().showIcon(R.drawable.progress_check, parent.fragment.activity.getString(R.string.done_button));
            parent.fragment.activity.finish();
        }
    }
}
