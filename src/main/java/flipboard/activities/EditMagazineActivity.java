/*
 * Adds an EditMagazineFragment, built from the "magazine" and "sectionid" extras, to the content
 * area through the platform fragment manager. Both the Done menu item and Back call the fragment's
 * saveChanges.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import flipboard.app.R;

/**
 * Edits a magazine of the signed-in user. Done, or Back, saves the changes.
 */
public class EditMagazineActivity extends FlipboardActivity {
    EditMagazineFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = EditMagazineFragment.newInstance(getIntent().getStringExtra("magazine"), getIntent().getStringExtra("sectionid"));
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.done_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item is treated as Done.
        EditMagazineFragment.saveChanges(fragment);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the save, so neither super.onBackPressed nor the BackPressHandlers
        // in FlipboardActivity are consulted here.
        EditMagazineFragment.saveChanges(fragment);
    }
}
