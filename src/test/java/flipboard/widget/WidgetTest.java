/*
 * Tests FlipboardWidgetManager: which cover items it keeps, fetching once when widgets are placed,
 * rotating items per widget with reservations, updating and tapping widgets, and scheduling the
 * update alarm. setUp waits for a config allowing four widget items, signs in user "1" and waits
 * for its hidden item ids. It then clears the singleton so each test gets a fresh manager. Most
 * tests first load the cover stories on this thread through a session run, so the manager's items
 * are set before any assertion.
 */
package flipboard.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.service.FlapSession;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Context context = RuntimeEnvironment.getApplication();
    FlipboardWidgetManager manager;
    User user;

    @Before
    public void setUp() {
        Wait.until(() -> FlipboardManager.instance.getConfig().maxNumberWidgetItems == 4);
        FlipboardManager.instance.signIn("1");
        user = FlipboardManager.instance.user;
        Wait.until(() -> !user.hiddenItemIds.isEmpty());
        // Clearing the static instance makes getInstance build a new manager for this test.
        FlipboardWidgetManager.instance = null;
        manager = FlipboardWidgetManager.getInstance();
    }

    /** Fetches the cover stories on this thread, so their events have refreshed the items after. */
    void loadCoverStories() {
        FlapSession session = FlipboardManager.instance.newSession(user, false);
        session.addSection(manager.section, null, null);
        session.run();
    }

    /**
     * A set is returned, so order and duplicates do not matter in the checks.
     */
    static Set<String> titles(Iterable<WidgetItem> items) {
        Set<String> titles = new HashSet<>();
        for (WidgetItem item : items) {
            titles.add(item.item.getTitle());
        }
        return titles;
    }

    @Test
    public void keepsTheFirstUsableCoverItems() {
        loadCoverStories();
        // Four items are kept, the maxNumberWidgetItems value waited for in setUp.
        assertEquals(Set.of("Cover one", "Grouped two", "Cover three", "Cover four"), titles(manager.widgetItems));

        // After an exception, the next end of an update leaves the items as they are.
        manager.widgetItems.clear();
        manager.onEvent(manager.section, Section.Message.EXCEPTION, null);
        // An end of update right after an exception leaves the cleared items empty.
        manager.onEvent(manager.section, Section.Message.END_UPDATE, null);
        assertFalse(manager.hasWidgetItems());
        manager.onEvent(manager.section, Section.Message.END_UPDATE, null);
        // A second end of update refills the four items from the section.
        assertEquals(4, manager.widgetItems.size());

        // A manager made before the sign-in follows the signed-in user's section.
        FlipboardManager.instance.signOut();
        // This manager is built while signed out.
        FlipboardWidgetManager.instance = null;
        manager = FlipboardWidgetManager.getInstance();
        FlipboardManager.instance.signIn("1");
        user = FlipboardManager.instance.user;
        loadCoverStories();
        // After sign-in and loading, that same manager holds four items, so it follows the new
        // user's section.
        assertEquals(4, manager.widgetItems.size());
    }

    /**
     * Reads the title a widget's view shows.
     */
    static String shown(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString();
    }

    @Test
    public void placedWidgetsFetchTheCoverStoriesOnce() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int[] ids = widgets.createWidgets(FlipboardWidgetSmall.class, R.layout.widget_small, 3);
        // The wait lasts until the third widget's title changes from the layout's initial text, so
        // all three have been filled.
        Wait.until(() -> !"News Reader".equals(shown(widgets, ids[2])));
        assertTrue(titles(manager.widgetItems).contains(shown(widgets, ids[0])));

        // A fetch that fails starts no other.
        FlapServer.shared().state().getAsJsonArray("sections").remove(FlapServer.shared().findSectionBy("remoteid", "auth/flipboard/coverstories"));
        FlipboardWidgetManager.instance = null;
        FlipboardManager.instance.signIn("1");
        FlipboardWidgetManager fresh = FlipboardWidgetManager.getInstance();
        int[] updates = new int[1];
        // Each END_UPDATE from the section is counted.
        fresh.section.addObserver((section, message, argument) -> updates[0] += message == Section.Message.END_UPDATE ? 1 : 0);
        widgets.createWidgets(FlipboardWidgetSmall.class, R.layout.widget_small, 1);
        long end = System.currentTimeMillis() + 1000;
        // A full second passes, so any further fetch would have had time to show up.
        Wait.until(() -> System.currentTimeMillis() > end);
        // Only one update ends, so the failed fetch started no other.
        assertEquals(1, updates[0]);
    }

    @Test
    public void rotatesPerWidgetAndReserves() {
        loadCoverStories();
        WidgetItem first = manager.nextItem(7);
        // A widget's first item is index 1, reserved more than 59 seconds ahead.
        assertSame(manager.widgetItems.get(1), first);
        assertTrue(first.reservedUntil - System.currentTimeMillis() > 59000);
        assertSame(manager.widgetItems.get(2), manager.nextItem(7));
        // Widget 8 keeps its own place and also gets index 1, while widget 7 moves on.
        assertSame(manager.widgetItems.get(1), manager.nextItem(8));
        manager.nextItem(7);
        // Widget 7 goes 1, 2, 3 and then wraps to 0 among the four items.
        assertSame(manager.widgetItems.get(0), manager.nextItem(7));
    }

    @Test
    public void updatesEachWidgetWhichShowsAndOpensItsItem() {
        loadCoverStories();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // With no widgets placed nothing is updated and widget_count is not stored.
        assertEquals(0, manager.updateWidgets());
        assertEquals(-1, manager.prefs.getInt("widget_count", -1));
        int[] ids = widgets.createWidgets(FlipboardWidgetSmall.class, R.layout.widget_small, 2);
        // Each of the two placed widgets is updated, and their count is stored.
        assertEquals(2, manager.updateWidgets());
        assertEquals(2, manager.prefs.getInt("widget_count", -1));
        Wait.until(() -> true);
        String shown = ((TextView) widgets.getViewFor(ids[0]).findViewById(R.id.widget_title)).getText().toString();
        assertTrue(shown, titles(manager.widgetItems).contains(shown));

        // Signing out, or a network change, updates the widgets again.
        FlipboardManager.instance.signOut();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> true);

        // A tap opens the app, which reports it and clears the widget's extras.
        widgets.getViewFor(ids[0]).findViewById(R.id.widget_root).performClick();
        // The tap starts an activity from the application, with the item type and widget_item_id
        // as extras.
        Intent tap = shadowOf((android.app.Application) context).getNextStartedActivity();
        String type = tap.getStringExtra(FlipboardWidget.EXTRA_TYPE);
        String itemId = tap.getStringExtra("widget_item_id");
        // The user's section is given the widget's items so the opened activity can find the
        // tapped item.
        FlipboardManager.instance.user.section.items = manager.section.items;
        FirstRunActivity opened = Robolectric.buildActivity(FirstRunActivity.class, tap).setup().get();
        assertEquals("widget", FlipboardManager.instance.launchSource);
        // Opening from the widget sets launchSource to "widget" and removes the widget type extra.
        assertFalse(opened.getIntent().hasExtra(FlipboardWidget.EXTRA_TYPE));
        String event = ShadowLog.getLogsForTag("usage").get(0).msg;
        // The usage event records the tap with the same type and item id the intent carried.
        assertTrue(event, event.contains("\"action\":\"tap\",\"category\":\"widget\",\"type\":\"" + type + "\",\"method\":\"tap\""));
        assertTrue(event, event.contains("\"section_id\":\"auth/flipboard/coverstories\",\"item_id\":\"" + itemId + "\""));
    }

    @Test
    public void schedulesTheAlarmFromTheMigratedInterval() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        manager.prefs.edit().putInt("widget_updates", 7200).commit();
        // A stored value of 7200 is read as seconds: 7200 gives 7200000 ms, which is also written
        // back.
        assertEquals(7200000, manager.getUpdateInterval());
        assertEquals(7200000, manager.prefs.getInt("widget_updates", 0));
        manager.rescheduleAlarm();
        assertEquals(7200000, alarms.getNextScheduledAlarm().interval);
        manager.prefs.edit().putInt("widget_updates", 2700).commit();
        manager.getUpdateInterval();
        // 2700 is likewise turned into 2700000 ms.
        assertEquals(2700000, manager.getUpdateInterval());
        manager.prefs.edit().remove("widget_updates").commit();
        manager.scheduleUpdates(1000);
        // With no stored interval, scheduleUpdates leaves no alarm, the earlier one included.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theAlarmFetchesStaleDataAndBootReschedules() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The interval is already in ms, one widget is counted and the last update was 600000 ms
        // ago.
        manager.prefs.edit().putInt("widget_updates", 7200000).putInt("widget_count", 1).commit();
        manager.widgetCount = 1;
        manager.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis() - 600000).commit();
        new FlipboardWidgetManager.AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // On boot the alarm comes in what remains of the interval; when it goes off, stale data is fetched.
        boolean rescheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long in = alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime();
            // The alarm should fall 7200000 - 600000 = 6600000 ms ahead; the window allows for up
            // to 10 s already passed.
            rescheduled |= in > 6590000 && in <= 6600000;
        }
        assertTrue(rescheduled);
        new FlipboardWidgetManager.AlarmReceiver().onReceive(context, new Intent("widget_alarm_update"));
        // The alarm action refreshes the user: the last update time is recent and more than four
        // items arrive.
        assertTrue(System.currentTimeMillis() - user.lastUpdateTime < 5000);
        Wait.until(user.section::hasItems);
        assertTrue(user.section.getItems().size() > 4);
    }
}
