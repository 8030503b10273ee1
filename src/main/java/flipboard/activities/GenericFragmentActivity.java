/*
 * Builds a bare container, chooses the fragment from the "fragment_type" extra and adds it. A
 * non-null "title" extra becomes the screen title, and "nav_from" is passed on to the topic
 * picker.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * Shows one of the app's fragments, chosen by its type: 20 the magazine picker, 21 the topic
 * picker in the app, 22 the topic picker on first launch, 23 the licenses. A page fragment is shown
 * while the activity is resumed.
 */
public class GenericFragmentActivity extends FlipboardActivity {
    Fragment fragment;
    /**
     * Records whether the page fragment has been shown once, so only the first resume reports a
     * first showing.
     */
    boolean shown;

    /**
     * Builds the intent that onCreate reads; fragmentType must be 20 to 23, or the activity closes
     * at once.
     */
    public static Intent createIntent(Context context, String title, int fragmentType, String navFrom) {
        return new Intent(context, GenericFragmentActivity.class)
                .putExtra("title", title).putExtra("fragment_type", fragmentType).putExtra("nav_from", navFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        String navFrom = getIntent().getStringExtra("nav_from");
        switch (getIntent().getIntExtra("fragment_type", 0)) {
            case 20:
                fragment = new MagazinePickerFragment();
                break;
            case 21:
            case 22:
                // Type 21 passes true as the picker's first argument and type 22 passes false.
                fragment = TopicMagazinePickerFragment.newInstance(getIntent().getIntExtra("fragment_type", 0) == 21, navFrom);
                break;
            case 23:
                fragment = LicensesFragment.newInstance();
                break;
            default:
                // An unknown or absent type, which getIntExtra returns as 0, closes the activity
                // without adding a fragment. fragment then stays null, so the instanceof checks in
                // onResume and onPause do nothing.
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).onPageShown(!shown);
            shown = true;
        }
    }

    @Override
    protected void onPause() {
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).onPageHidden(false);
        }
        super.onPause();
    }
}
