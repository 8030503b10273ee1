package flipboard.activities;

import android.preference.PreferenceFragment;

/**
 * The base of the app's settings screens.
 */
public class FlipboardPreferenceFragment extends PreferenceFragment {
}
