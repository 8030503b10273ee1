/*
 * Drives EditMagazineActivity against the FlapServer test server. setUp signs in through the
 * LoginActivity form, and loaded waits for the user's magazines and takes the first one with its
 * section. Tests open the editor with that magazine as JSON, click preferences through the
 * fragment and press dialog buttons. They then check the preferences, the server state held by
 * FlapServer.shared() and the activities that were started. click and press each idle the main
 * looper once, so the work they trigger has run before the assertions.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.app.R;
import flipboard.gui.dialog.TextDialogFragment;
import flipboard.json.JsonUtil;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

@RunWith(RobolectricTestRunner.class)
public class EditMagazineTest {
    Magazine magazine;
    Section section;

    @Before
    public void setUp() {
        // Fills the login form and presses the button; the sign-in against the test server
        // completes before loaded stops waiting.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        loaded();
    }

    /** Takes the magazine and its section from the signed-in user, once the server's state has loaded. */
    void loaded() {
        // The magazines arrive only after sign-in completes, so the test polls until the list is
        // non-empty.
        Wait.until(() -> !FlipboardManager.instance.user.magazines.isEmpty());
        magazine = FlipboardManager.instance.user.magazines.get(0);
        section = FlipboardManager.instance.user.getSection(magazine.remoteid);
    }

    EditMagazineActivity open(String magazineJson) {
        // The editor takes the magazine as a JSON string and finds its section by the remote id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMagazineActivity.class)
                .putExtra("magazine", magazineJson).putExtra("sectionid", section.meta.remoteid);
        return Robolectric.buildActivity(EditMagazineActivity.class, intent).setup().get();
    }

    EditMagazineActivity openPublic() {
        // Makes the magazine public before it is serialised, which the tests expect to show as a
        // checked discoverable switch.
        magazine.magazineVisibility = Section.MagazineVisibility.publicMagazine;
        return open(JsonUtil.toJson(magazine));
    }

    static void click(EditMagazineActivity activity, String key) {
        // Calls onPreferenceTreeClick directly, as a tap on the preference would.
        Preference preference = activity.fragment.findPreference(key);
        activity.fragment.onPreferenceTreeClick(activity.fragment.getPreferenceScreen(), preference);
        // The condition is already true, so until only idles the main looper once, running what
        // the click posted.
        Wait.until(() -> true);
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Wait.until(() -> true);
    }

    @Test
    public void opensWithTheMagazinesSettings() {
        assertTrue(FlipboardManager.instance.user.isExistingUser());
        EditMagazineActivity activity = openPublic();
        assertEquals("Gadget Weekly", activity.fragment.findPreference("pref_key_mag_title").getSummary());
        assertTrue(((SwitchPreference) activity.fragment.findPreference("pref_key_mag_discoverable")).isChecked());
        assertNotNull(activity.fragment.findPreference("pref_key_members_can_invite"));
        assertNotNull(activity.fragment.findPreference("pref_key_manage_members"));
        // Started without the magazine and section extras, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(EditMagazineActivity.class).setup().get().isFinishing());
    }

    @Test
    public void privateProfilesAndMagazinesAndNoContributorsHideOptions() {
        // Marks the server's user 1 as private and empties the contributors of magazine mt-78,
        // then signs in again so the client reloads that state.
        FlapServer.shared().findUser("uid", "1").addProperty("privateProfile", true);
        FlapServer.shared().findSectionBy("magazineTarget", "mt-78").add("contributors", new com.google.gson.JsonArray());
        FlipboardManager.instance.signIn("1");
        loaded();
        EditMagazineActivity activity = open(JsonUtil.toJson(magazine));
        SwitchPreference visible = (SwitchPreference) activity.fragment.findPreference("pref_key_mag_discoverable");
        // A private profile turns the discoverable switch off and disables it, and with no
        // contributors the invite and member options are removed altogether.
        assertFalse(visible.isChecked() || visible.isEnabled());
        assertEquals("Your profile is private, so your magazines are too", visible.getSummary());
        assertNull(activity.fragment.findPreference("pref_key_members_can_invite"));
        assertNull(activity.fragment.findPreference("pref_key_manage_members"));
    }

    @Test
    public void titleDialogRefusesLongTitlesAndWritesTheSummary() {
        EditMagazineActivity activity = openPublic();
        click(activity, "pref_key_mag_title");
        TextDialogFragment dialog = (TextDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        // A 140-character title is rejected: the dialog stays added and the summary keeps the old
        // title. The validator below accepts 139.
        dialog.editText.setText("t".repeat(140));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isAdded());
        assertEquals("Gadget Weekly", activity.fragment.findPreference("pref_key_mag_title").getSummary());
        dialog.editText.setText("Gadgets");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isAdded());
        assertEquals("Gadgets", activity.fragment.findPreference("pref_key_mag_title").getSummary());

        click(activity, "pref_key_mag_description");
        TextDialogFragment description = (TextDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        // The description dialog allows eight lines, and the negative button dismisses it.
        assertEquals(8, description.editText.getMaxLines());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(description.isAdded());

        EditMagazineFragment.TitleValidator validator = new EditMagazineFragment.TitleValidator(activity.fragment, "");
        assertTrue(validator.isValid("t".repeat(139), false));
        // With true as the second argument, an empty title is refused.
        assertFalse(validator.isValid("", true));
    }

    @Test
    public void savingSendsTheEditsOrKeepsThemOnFailure() {
        EditMagazineActivity activity = openPublic();
        // An empty title makes saving fail: back shows the error overlay, and the activity stays
        // open.
        activity.fragment.findPreference("pref_key_mag_title").setSummary("");
        activity.onBackPressed();
        Wait.until(() -> activity.getStatusOverlay().getVisibility() == android.view.View.VISIBLE);
        assertEquals("Your changes could not be saved", activity.getStatusOverlay().textView.getText().toString());
        assertFalse(activity.isFinishing());

        // The trailing space is dropped before saving, as both the server and the local magazine
        // end up with "Gadgets Weekly".
        activity.fragment.findPreference("pref_key_mag_title").setSummary("Gadgets Weekly ");
        activity.onBackPressed();
        Wait.until(activity::isFinishing);
        assertEquals("Done", activity.getStatusOverlay().textView.getText().toString());
        // The fragment tagged editing_magazine is gone once saving finishes.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("editing_magazine"));
        assertEquals("Gadgets Weekly", FlapServer.shared().findSectionBy("magazineTarget", "mt-78").get("title").getAsString());
        assertEquals("Gadgets Weekly", FlipboardManager.instance.user.magazines.get(0).title);
    }

    @Test
    public void resetsTheCoverAndDeletes() {
        EditMagazineActivity activity = openPublic();
        // The reset shows a "Done" toast once the server replies, and the server's section then
        // has an automatic cover.
        click(activity, "pref_key_reset_cover");
        Wait.until(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("automatic", FlapServer.shared().findSectionBy("magazineTarget", "mt-78").get("cover").getAsString());

        // Adds a copy of the magazine under a new target and points the fragment at it, so the
        // delete removes the copy rather than mt-78.
        com.google.gson.JsonObject doomed = FlapServer.shared().findSectionBy("magazineTarget", "mt-78").deepCopy();
        doomed.addProperty("magazineTarget", "mt-doomed");
        FlapServer.shared().state().getAsJsonArray("sections").add(doomed);
        activity.fragment.magazine.magazineTarget = "mt-doomed";
        click(activity, "pref_key_members_delete");
        // In this dialog the negative button confirms the deletion; the activity then finishes
        // with result code 1.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The delete reaches the server in the background, so the test polls until the copy is
        // gone.
        Wait.until(() -> FlapServer.shared().findSectionBy("magazineTarget", "mt-doomed") == null);
    }

    @Test
    public void listsMembersAndSharesTheLink() {
        EditMagazineActivity activity = openPublic();
        // Manage members starts an activity; its intent is replayed into a MembersActivity to
        // check the list it shows.
        click(activity, "pref_key_manage_members");
        Intent members = shadowOf(activity).getNextStartedActivity();
        MembersActivity screen = Robolectric.buildActivity(MembersActivity.class, members).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The member list loads asynchronously; its single row is the member's name.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Baker", list.getAdapter().getItem(0));

        click(activity, "pref_key_invite_people");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share goes through a chooser, which wraps the send intent under EXTRA_INTENT; its
        // text holds the short link and its subject is the magazine title.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/s/"));
        assertEquals("Gadget Weekly", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
