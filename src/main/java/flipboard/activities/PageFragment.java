package flipboard.activities;

import android.support.v4.app.Fragment;

/**
 * A fragment shown as a page: told when it comes into view and when it leaves.
 */
public class PageFragment extends Fragment {
    /**
     * Does nothing here; a subclass overrides it to react when its page comes into view.
     */
    public void onPageShown(boolean firstView) {
    }

    public void onPageHidden(boolean firstView) {
    }
}
