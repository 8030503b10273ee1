/*
 * Robolectric tests that drive the topic and magazine pickers by taps, touch events and typed text
 * against the shared replacement API server (FlapServer.shared()). They then check the rows on
 * screen, the bottom bar, toasts, usage log lines and the user records on the server. A test first
 * builds an activity with start, then waits in picker until the cloud shows rows, and only then
 * taps. shown and texts turn a view tree into "text|" strings with "*" for selected views, so one
 * assertion can check a whole row. Every test shares FlipboardManager.instance, and setUp waits
 * until its config asks for three topics.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.app.R;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicPickerTest {
    /**
     * Shared singleton taken in setUp. Tests set its fields and prefs directly (debugBuild,
     * skipAccountCreation, firstRunSections, a pref override) before starting a screen, so the
     * screen reads them when it is built.
     */
    FlipboardManager manager;

    @Before
    public void setUp() {
        manager = FlipboardManager.instance;
        // Blocks until the loaded config requires three topics, and the counts asserted below
        // depend on it: one pick of three shows progress 33, three picks show 100.
        Wait.until(() -> manager.getConfig().MinimumTopicPickerCount == 3);
    }

    /**
     * Builds GenericFragmentActivity from the intent its own createIntent makes for the given
     * type, and runs it through setup so the fragment exists when this returns. Callers cast that
     * fragment to the picker class they expect for types 22, 21 and 20.
     */
    static ActivityController<GenericFragmentActivity> start(int type) {
        return Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, type, "test")).setup();
    }

    static TopicMagazinePickerFragment picker(ActivityController<GenericFragmentActivity> controller) {
        // The cast throws ClassCastException if the type given to start hosts a different
        // fragment. Waiting for a first row keeps taps from landing on an empty cloud before the
        // topics arrive.
        TopicMagazinePickerFragment picker = (TopicMagazinePickerFragment) controller.get().fragment;
        Wait.until(() -> shown(picker.cloud).size() > 0);
        return picker;
    }

    /** What the list shows, a line a row: its texts, a selected one marked with "*". */
    static List<String> shown(ViewGroup list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // One line per direct child. An empty list gives an empty result, which picker() waits
            // past.
            lines.add(texts(list.getChildAt(i)));
        }
        return lines;
    }

    static String texts(View view) {
        // EditText is a TextView too, so it is excluded here; otherwise typed search text would
        // show up in the lines. A leaf TextView gives its text, then "*" when selected, then "|".
        // For example, a selected "Technology" gives "Technology*|".
        if (view instanceof TextView && !(view instanceof EditText)) {
            return ((TextView) view).getText() + (view.isSelected() ? "*" : "") + "|";
        }
        StringBuilder line = new StringBuilder();
        // Any other view gives its children's strings joined in order, so a row holding a selected
        // "Technology" and a plain "Travel" reads "Technology*|Travel|". A view that is neither a
        // text view nor a group gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            line.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return line.toString();
    }

    /** Taps the view showing the text. */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so the first
        // match wins when several views contain it. If nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The condition is already true, so this call is made only for the pass through Wait.until
        // before the caller reads the views again.
        Wait.until(() -> true);
    }

    /** Taps each topic, then Done. */
    static void pickThenDone(TopicMagazinePickerFragment picker, String... topics) {
        for (String topic : topics) {
            tap(picker.cloud, topic);
        }
        // Done is clicked however many topics were tapped. Callers pass three, which meets the
        // minimum waited for in setUp.
        picker.bottomDoneButton.performClick();
    }

    @Test
    public void firstLaunchPickerTogglesTopicsAndLoadsMore() {
        TopicMagazinePickerFragment picker = picker(start(22));
        // The first row starts with these topics, and the bottom bar stays hidden until something
        // is picked.
        assertTrue(shown(picker.cloud).get(0).startsWith("Technology|Travel|Photography|"));
        assertEquals(View.GONE, picker.bottomBarContainer.getVisibility());
        tap(picker.cloud, "Technology");
        assertTrue(shown(picker.cloud).get(0).startsWith("Technology*|Travel|"));
        assertEquals("Pick a few topics to start", picker.bottomTextView.getText().toString());
        // One of the three required picks: 1 * 100 / 3 truncates to 33, and Done stays grey.
        assertEquals(33, picker.bottomProgressBar.getProgress());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.gray_light), picker.bottomDoneButton.getCurrentTextColor());
        assertEquals(View.VISIBLE, picker.bottomBarContainer.getVisibility());
        tap(picker.cloud, "Travel");
        tap(picker.cloud, "Food");
        // Three picks meet the minimum, so progress reaches 100 and Done turns white.
        assertEquals("Almost there", picker.bottomTextView.getText().toString());
        assertEquals(100, picker.bottomProgressBar.getProgress());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.white), picker.bottomDoneButton.getCurrentTextColor());
        // Tapping a picked topic unpicks it. That drops the count to two and switches to the
        // middle message.
        tap(picker.cloud, "Travel");
        assertEquals("Good start, keep going", picker.bottomTextView.getText().toString());

        // Its rows not filling it, the cloud loads the third tranche and the pool.
        Wait.until(() -> texts(picker.cloud).contains("Music|"));
        assertTrue(texts(picker.cloud).contains("Space|"));
    }

    @Test
    public void magazinesShowUnderSelectedTopicsWhenTheExperimentSaysSo() {
        // Both are set before the activity is built, so the picker sees them while it fills the
        // cloud.
        manager.debugBuild = true;
        manager.prefs.edit().putString("pref_key_first_launch_magazines_experiment_override", "1").commit();
        TopicMagazinePickerFragment picker = picker(start(22));
        Wait.until(() -> texts(picker.cloud).contains("Daily Brief|"));
        // With the experiment on, the first row is a heading line instead of topics.
        assertEquals("Pick the topics you want to read about.|", shown(picker.cloud).get(0));
        tap(picker.cloud, "Technology");
        Wait.until(() -> texts(picker.cloud).contains("Gadget Weekly|"));
        // Picking a topic inserts a magazine row as the fourth row, led by its heading.
        assertEquals("Magazines you may like|Alice's Tech Picks|Gadget Weekly|", shown(picker.cloud).get(3));
        tap(picker.cloud, "Gadget Weekly");
        assertTrue(texts(picker.cloud).contains("Gadget Weekly*|"));
        // A tapped magazine is marked and counted among the cloud's selected magazines.
        assertEquals(1, picker.cloud.getSelectedMagazines().size());
    }

    @Test
    public void searchModeFindsAndPicksTopics() {
        ActivityController<GenericFragmentActivity> controller = start(22);
        TopicMagazinePickerFragment picker = picker(controller);
        long now = SystemClock.uptimeMillis();
        // A touch-down on the search bar enters search mode: the exit button shows and the cloud
        // is emptied.
        picker.searchBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Wait.until(() -> true);
        assertEquals(View.VISIBLE, picker.exitSearchButton.getVisibility());
        assertEquals(0, picker.cloud.getChildCount());
        picker.searchBar.setText("trav");
        // Typing narrows the cloud to the one matching row. Tapping it leaves search mode, and the
        // topic shows as picked in the normal cloud.
        Wait.until(() -> shown(picker.cloud).size() == 1);
        assertEquals("Travel|", shown(picker.cloud).get(0));
        tap(picker.cloud, "Travel");
        assertFalse(picker.inSearchMode);
        assertTrue(shown(picker.cloud).get(0).contains("Travel*|"));

        picker.searchBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Back while searching only leaves search; the activity does not finish.
        controller.get().onBackPressed();
        assertFalse(picker.inSearchMode);
        assertFalse(controller.get().isFinishing());
        picker.searchBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The keyboard's back key, delivered through onKeyPreIme, also leaves search.
        picker.searchBar.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.inSearchMode);
        // The second usage line is the search event logged during this test.
        assertTrue(ShadowLog.getLogsForTag("usage").get(1).msg.contains("\"item_type\":\"initial_search\""));
    }

    @Test
    public void searchShowsNoMatchAndDropsALateAnswer() {
        TopicMagazinePickerFragment picker = picker(start(22));
        long now = SystemClock.uptimeMillis();
        picker.searchBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        picker.searchBar.setText("zzz");
        Wait.until(() -> ShadowLog.getLogsForTag("usage").toString().contains("initial_search"));
        String search = ShadowLog.getLogsForTag("usage").get(1).msg;
        // A search with no match is still logged as a success, with zero items.
        assertTrue(search, search.contains("\"number_items\":0,") && search.contains("\"success\":1,"));

        // The server answers "mu" only after the user has left search: the answer is dropped.
        synchronized (FlapServer.shared()) {
            picker.searchBar.setText("mu");
            picker.exitSearchButton.performClick();
        }
        // One second of wall-clock time lets any late answer arrive. The check then confirms the
        // normal cloud is showing, not search results.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertTrue(texts(picker.cloud).contains("Technology|"));
        assertEquals(View.GONE, picker.exitSearchButton.getVisibility());
    }

    @Test
    public void doneOnFirstLaunchCreatesTheAccountAndBuildsTheFeed() {
        ActivityController<GenericFragmentActivity> controller = start(22);
        TopicMagazinePickerFragment picker = picker(controller);
        tap(picker.cloud, "Technology");
        // Done with one of three picks is refused, and the toast names the shortfall: 3 - 1 = 2.
        picker.bottomDoneButton.performClick();
        assertEquals("Follow 2 more topics", ShadowToast.getTextOfLatestToast());
        tap(picker.cloud, "Travel");
        tap(picker.cloud, "Food");
        picker.bottomDoneButton.performClick();
        // The three picks are stored on the manager as first-run sections before the account
        // screen starts.
        assertEquals(3, manager.firstRunSections.size());
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult account = shadow.getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any bits set above them when the request goes
        // through a fragment do not affect the check.
        assertEquals(7737, account.requestCode & 0xffff);
        shadow.getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), account.intent.getComponent().getClassName());
        // Pausing the picker logs its exit event, which the next two assertions read as the second
        // usage line, with tap and item counts.
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("usage").get(1).msg.contains("\"action\":\"exit\",\"category\":\"firstlaunch\",\"type\":\"category_selector\""));
        assertTrue(ShadowLog.getLogsForTag("usage").get(1).msg.contains("\"tap_count\":3,\"number_items\":9,\"success\":1"));

        // The account screen creates the account; its OK builds the feed.
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class, account.intent).setup().get();
        ((EditText) screen.findViewById(R.id.login_email)).setText("erin@example.com");
        ((EditText) screen.findViewById(R.id.login_username)).setText("erin");
        ((EditText) screen.findViewById(R.id.login_password)).setText("pw");
        // The account form is filled and submitted on a separately built activity. Handing its OK
        // back to the picker finishes first launch, and the new server user then holds the three
        // sections.
        screen.findViewById(R.id.login_button).performClick();
        Wait.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(manager.user.isAnonymous());
        shadow.receiveResult(account.intent, Activity.RESULT_OK, null);
        Wait.until(controller.get()::isFinishing);
        assertFalse(manager.isFirstLaunch());
        assertEquals(3, FlapServer.shared().findUser("username", "erin").getAsJsonArray("sections").size());
    }

    @Test
    public void signingInFromTheAccountScreenBuildsTheFeed() {
        ActivityController<GenericFragmentActivity> controller = start(22);
        pickThenDone(picker(controller), "Technology", "Travel", "Food");
        ShadowActivity shadow = shadowOf(controller.get());
        // "Sign in" on the account screen opens the sign-in screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent().putExtra("result", 101));
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginScreen.findViewById(R.id.login_username)).setText("bob");
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("wrong");
        loginScreen.findViewById(R.id.login_button).performClick();
        // A wrong password keeps the login screen open with a toast. The second attempt succeeds
        // and finishes it.
        Wait.until(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("hunter2");
        loginScreen.findViewById(R.id.login_button).performClick();
        Wait.until(loginScreen::isFinishing);
        // The login screen's own result code is passed back, so the picker gets exactly what
        // sign-in returned.
        shadow.receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
        Wait.until(controller.get()::isFinishing);
        assertFalse(manager.isFirstLaunch());
        // The existing signed-in server user ends up with the three sections.
        assertEquals(3, FlapServer.shared().findUser("uid", "2").getAsJsonArray("sections").size());
    }

    @Test
    public void launcherPickerLogsItsExitWhenDone() {
        // Starts from the launcher intent, so the picker here is the one FirstRunActivity shows
        // after its cover, not one in GenericFragmentActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        ActivityController<FirstRunActivity> controller = Robolectric.buildActivity(FirstRunActivity.class, launcher).setup();
        Wait.until(() -> controller.get().firstRunView.continueButton.isEnabled());
        controller.get().firstRunView.continueButton.performClick();
        Wait.until(() -> shown(controller.get().picker.cloud).size() > 0);
        pickThenDone(controller.get().picker, "Technology", "Travel", "Food");
        controller.pause();
        List<ShadowLog.LogItem> usage = ShadowLog.getLogsForTag("usage");
        // Read from the end, because the cover logs its own usage lines before the picker's exit.
        String exit = usage.get(usage.size() - 1).msg;
        assertTrue(exit, exit.contains("\"action\":\"exit\",\"category\":\"firstlaunch\",\"type\":\"category_selector\""));
        assertTrue(exit, exit.contains("\"tap_count\":3,") && exit.contains("\"success\":1"));
    }

    @Test
    public void inAppPickerFollowsTheRecommendedTopics() {
        // Signed in before start, so the follows go to that user.
        manager.signIn("2");
        ActivityController<GenericFragmentActivity> controller = start(21);
        TopicMagazinePickerFragment picker = picker(controller);
        assertEquals("Follow some topics", picker.bottomTextView.getText().toString());
        tap(picker.cloud, "Science");
        tap(picker.cloud, "Music");
        tap(picker.cloud, "Space");
        // For this picker type the bottom text counts follows instead of asking for a minimum.
        assertEquals("Following 3 topics", picker.bottomTextView.getText().toString());
        picker.bottomDoneButton.performClick();
        Wait.until(controller.get()::isFinishing);
        assertEquals(3, manager.user.sections.size());
        String followed = FlapServer.shared().findUser("uid", "2").toString();
        // Remote ids keep the topic slash encoded as %2F, so the matches use that form.
        assertTrue(followed.contains("topic%2Fscience") && followed.contains("topic%2Fmusic") && followed.contains("topic%2Fspace"));
    }

    @Test
    public void inAppPickerSignedOutFollowsForTheAnonymousUser() {
        ActivityController<GenericFragmentActivity> controller = start(21);
        pickThenDone(picker(controller), "Technology", "Travel", "Photography");
        Wait.until(controller.get()::isFinishing);
        // With no sign-in, the follows land on the server's anonymous user record.
        assertEquals(3, FlapServer.shared().findUser("uid", "0").getAsJsonArray("sections").size());
    }

    @Test
    public void magazinePickerAddsPickedMagazinesAndGoesOn() {
        manager.signIn("2");
        // Account creation is skipped and two topic sections are seeded before start. The magazine
        // picker offers magazines for those topics, and its Done goes straight on.
        manager.skipAccountCreation = true;
        manager.firstRunSections = new HashSet<>();
        for (String topic : new String[]{"technology", "travel"}) {
            FirstRunSection section = new FirstRunSection();
            section.remoteid = "flipboard/topic%2F" + topic;
            section.title = topic;
            section.feedType = "topic";
            manager.firstRunSections.add(section);
        }
        ActivityController<GenericFragmentActivity> controller = start(20);
        MagazinePickerFragment picker = (MagazinePickerFragment) controller.get().fragment;
        ViewGroup list = (ViewGroup) picker.getView().findViewById(R.id.magazine_picker_list);
        Wait.until(() -> shown(list).size() == 4);
        assertEquals("Pick the topics you want to read about.|", shown(list).get(0));
        assertTrue(shown(list).contains("travel|Road Trips|"));
        // The button reads Skip while nothing is picked and Done once something is.
        assertEquals("Skip", picker.doneButton.getText().toString());
        tap(list, "Road Trips");
        assertTrue(shown(list).contains("travel|Road Trips*|"));
        assertEquals("Done", picker.doneButton.getText().toString());
        // A second tap unpicks Road Trips, so only Gadget Weekly is added: two topics plus one
        // magazine make three sections.
        tap(list, "Road Trips");
        tap(list, "Gadget Weekly");
        picker.doneButton.performClick();
        Wait.until(controller.get()::isFinishing);
        assertEquals(3, manager.firstRunSections.size());
        assertTrue(FlapServer.shared().findUser("uid", "2").toString().contains("flipboard/magazine%2F78"));
    }
}
