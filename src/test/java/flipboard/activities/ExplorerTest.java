/*
 * Checks JsonExplorerActivity's rows and the page GenericFragmentActivity shows for the licenses.
 * The explorer starts with a section id and an item's JSON from FlapServer, and its list shows the
 * item, the section and the user's sections. Clicking the first two rows shows their JSON,
 * clicking the third lists the sections in the same list, and clicking a section row fetches its
 * items. row builds a fresh view for a position, so each assertion reads the adapter's current
 * data.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

    /**
     * Passing null as the convert view makes the adapter inflate a new row.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void exploresTheItemItsSectionAndTheUsersSections() {
        FlipboardManager.instance.signIn("1");
        // Waits for the signed-in user's followed sections, which the third row counts.
        Wait.until(FlipboardManager.instance.user::hasFollowedSections);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonExplorerActivity.class)
                .putExtra("sectionid", "flipboard/topic%2Ftravel").putExtra("item", FlapServer.shared().findItem("tech-1").toString());
        JsonExplorerActivity activity = Robolectric.buildActivity(JsonExplorerActivity.class, intent).setup().get();
        ListView list = activity.list;
        assertEquals("Chips get smaller", row(list, 0, R.id.debug_item_row_title));
        long created = 1700000000000L;
        // The subtext joins the date and the time of the item's creation, both formatted for the
        // activity's locale.
        assertEquals("created " + DateUtils.formatDateTime(activity, created, 0) + " at " + DateUtils.formatDateTime(activity, created, DateUtils.FORMAT_SHOW_TIME),
                row(list, 0, R.id.debug_item_row_subtext));
        assertEquals("Travel", row(list, 1, R.id.debug_item_row_title));
        // The travel section has no items loaded yet.
        assertEquals("0 items loaded", row(list, 1, R.id.debug_item_row_subtext));
        assertEquals("3 Sections", row(list, 2, R.id.debug_item_row_subtext));
        // The sections row shows the app icon resource.
        assertEquals(R.drawable.fl_app_icon, shadowOf(((android.widget.ImageView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.debug_item_row_image)).getDrawable()).getCreatedFromResId());

        // Clicking the item or the section replaces the list with its JSON, and back returns to
        // the list.
        list.performItemClick(null, 0, 0);
        assertTrue(((TextView) activity.jsonView.getChildAt(0)).getText().toString().contains("\"id\":\"tech-1\""));
        activity.onBackPressed();
        list.performItemClick(null, 1, 1);
        assertTrue(((TextView) ((ScrollView) activity.jsonView).getChildAt(0)).getText().toString().contains("\"title\":\"Travel\""));
        activity.onBackPressed();

        // The third row fills the same list with the user's sections: Technology first and Gadget
        // Weekly third, each offering a fetch.
        list.performItemClick(null, 2, 2);
        assertEquals("Gadget Weekly", row(list, 2, R.id.debug_item_row_title));
        assertEquals("Technology", row(list, 0, R.id.debug_item_row_title));
        assertEquals("Select to fetch new items", row(list, 0, R.id.debug_item_row_subtext));
        list.performItemClick(null, 0, 0);
        // Clicking a section row fetches its items, and the subtext changes once two have loaded.
        Wait.until(() -> row(list, 0, R.id.debug_item_row_subtext).equals("2 items loaded"));
    }

    @Test
    public void aRecycledRowGivenNoImageShowsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonExplorerActivity.class)
                .putExtra("sectionid", "none").putExtra("item", FlapServer.shared().findItem("w1").toString());
        ListView list = Robolectric.buildActivity(JsonExplorerActivity.class, intent).setup().get().list;
        android.view.View row = list.getAdapter().getView(0, null, list);
        android.widget.ImageView image = (android.widget.ImageView) row.findViewById(R.id.debug_item_row_image);
        // The first row's image loads asynchronously, so the test waits until the ImageView has a
        // drawable.
        Wait.until(() -> image.getDrawable() != null);
        // Reusing that row view for the second row, which has no image, must clear the drawable
        // rather than keep the old one.
        list.getAdapter().getView(1, row, list);
        assertNull(image.getDrawable());
    }

    @Test
    public void licensesShowTheBundledPage() throws Exception {
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Licenses", 23, "settings")).setup().get();
        WebView page = (WebView) activity.fragment.getView();
        // The fragment's view is a WebView that loads the bundled licenses asset.
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("licenses.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The asset's text is read directly to check that it names bundled libraries.
            assertTrue(html.contains("RxJava") && html.contains("HockeySDK"));
        }
    }
}
