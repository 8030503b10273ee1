/*
 * Keeps the home-screen widgets supplied with items from the signed-in user's section. A lazily
 * created singleton listens to that section, to login and logout notifications and to network
 * changes. When a section update ends without an exception, it rebuilds a capped, shuffled list of
 * eligible image items, sends an update broadcast to each widget instance and resets the repeating
 * alarm. Widgets take items through nextItem, each instance rotating through the shared list with
 * its own index. The widget count and update interval live in private preferences, which
 * AlarmReceiver reads to decide whether to fetch new section data and when to fire next.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlapSession;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.WidgetItemChecker;
import flipboard.service.ErrorExtras;
import flipboard.toolbox.SectionListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Manages the lifecycle of Flipboard widget items.
 */
public final class FlipboardWidgetManager implements SectionListener {
    /**
     * Created only by getInstance; the constructor reads FlipboardManager.instance.user, so that
     * must exist before the first call.
     */
    static FlipboardWidgetManager instance;
    static final Log log = Log.getLog("widget");

    /**
     * The context for this class. This is the application context!
     */
    final Context context;

    /**
     * Internal shared preferences for the widget.
     */
    final SharedPreferences prefs;

    /**
     * The current number of active widgets we've found. This is computed by the manager.
     */
    int widgetCount = -1;

    /**
     * The list of widget items to show.
     */
    ArrayList<WidgetItem> widgetItems;

    // Rotation indices are unique per widget instance ID.
    SparseIntArray rotationIndices;

    /**
     * The section the widget items come from.
     */
    Section section;
    /**
     * Set by an EXCEPTION message and cleared at the next END_UPDATE or items-loaded callback, so
     * an update that failed keeps the previous item list.
     */
    boolean hadException;

    boolean updating;

    /**
     * Synchronized on the class so two concurrent first calls still create a single manager.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }

    private FlipboardWidgetManager(Context context) {
        this.context = context;
        this.prefs = getPrefs(context);
        widgetItems = new ArrayList<WidgetItem>();
        rotationIndices = new SparseIntArray();
        // A stored count is restored; -1 means none was saved, which makes AlarmReceiver count the
        // widgets again.
        widgetCount = prefs.getInt("widget_count", -1);
        // Observers are attached only when the user has an account; otherwise the
        // LOGIN_ATTEMPT_SUCCEEDED case attaches the section observer later.
        section = FlipboardManager.instance.user.section;
        if (FlipboardManager.instance.user.hasAccount()) {
            section.addObserver(this);
            if (FlipboardManager.instance.user.hasAccount()) {
                // Each completed load clears the exception flag and rebuilds the widget list, but
                // only when the section has items.
                section.getItemLoader().addListener(new Section.ItemsLoadedListener() {
                    @Override
                    public void onItemsLoaded(List<FeedItem> itemList, Object judgeToken) {
                        hadException = false;
                        if (section.hasItems()) {
                            refreshItems(section);
                        }
                    }
                });
            } else if (FlipboardManager.instance.reportErrors) {
                ExceptionHandler.saveException(new IllegalStateException("FlipboardWidgetManager tried to get section items for an anonymous user"), new ErrorExtras());
            }
        }
        FlipboardManager.instance.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Notification types other than the two cases below are ignored.
                switch ((FlipboardManager.NotificationType) data) {
                    // Switches to the newly signed-in user's section and observes it, then falls
                    // through so widgets redraw exactly as they do on logout.
                    case LOGIN_ATTEMPT_SUCCEEDED:
                        section = FlipboardManager.instance.user.section;
                        section.addObserver(FlipboardWidgetManager.this);
                        // No break. This is intentional.
                    case FLAP_LOGOUT: {
                        updateWidgets();
                        break;
                    }
                }
            }
        });

        // Refresh the widgets when the network state changes.
        NetworkManager.instance.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Any network notification, whatever its data, redraws every widget.
                updateWidgets();
            }
        });
    }

    /**
     * Explicitly update the widget count.
     */
    void countWidgets() {
        // Only counts instances of both providers; unlike updateWidgets it sends no broadcast.
        Class[] widgetClasses = {FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int count = 0;
        for (Class<?> clazz : widgetClasses) {
            count += AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, clazz)).length;
        }
        saveWidgetCount(count);
    }

    /**
     * Save the widget count for other users of this manager.
     * @param count the count.
     */
    private void saveWidgetCount(int count) {
        // A count of zero removes the key, so a new manager restores -1 and recounts instead of
        // trusting a stale zero.
        if (count < 0) {
            count = 0;
        }
        // Preferences are written only when the count changes.
        if (widgetCount != count) {
            widgetCount = count;
            if (count == 0) {
                prefs.edit().remove("widget_count").apply();
            } else {
                prefs.edit().putInt("widget_count", count).apply();
            }
        }
    }

    static boolean isUserSignedIn() {
        return FlipboardManager.instance.user.isSignedIn();
    }

    /**
     * Sends one update broadcast per widget id, each carrying just that id; for example, two small
     * widgets and one medium widget give three broadcasts, and 3 is saved and returned.
     */
    public int updateWidgets() {
        Class[] widgetClasses = {FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int count = 0;
        for (Class<?> clazz : widgetClasses) {
            for (int widgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, clazz))) {
                Intent updateIntent = new Intent(context, clazz);
                updateIntent.putExtra("appWidgetIds", new int[]{widgetId});
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                context.sendBroadcast(updateIntent);
                count++;
            }
        }
        saveWidgetCount(count);
        return count;
    }

    /**
     * Prepares the section on every call before returning it; returns null untouched when no
     * section is set.
     */
    public synchronized Section getSection() {
        if (section != null) {
            section.prepare();
        }
        return section;
    }

    /**
     * Flattens groups recursively and drops albums at any depth, keeping feed order.
     */
    private static void addNonAlbumItems(List<FeedItem> textPosts, List<FeedItem> items) {
        for (FeedItem item : items) {
            if (item.isGroup()) {
                addNonAlbumItems(textPosts, item.items);
            } else if (!item.isAlbum()) {
                textPosts.add(item);
            }
        }
    }

    public boolean hasWidgetItems() {
        return !widgetItems.isEmpty();
    }

    /**
     * Clearing rotationIndices makes every widget restart its rotation, since old indices no
     * longer match the new list; if section.items is null the list stays empty.
     */
    public synchronized void refreshItems(Section section) {
        widgetItems.clear();
        rotationIndices.clear();
        // With a limit of 5, the loop stops right after the fifth usable item, so later items are
        // never examined.
        int maxNumberWidgetItems = FlipboardManager.instance.getConfig().maxNumberWidgetItems;
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (section.items != null) {
            addNonAlbumItems(items, section.items);

            boolean setFull = false;
            for (int i = 0; i < items.size() && !setFull; i++) {
                FeedItem item = items.get(i);
                if (WidgetItemChecker.isEligible(item)) {
                    WidgetItem widgetItem = new WidgetItem(item);
                    // Only visible, safe items with a wide enough image are shown.
                    boolean usable;
                    // Hide-on-cover items are skipped only when the config flag is on; the item
                    // must also be non-NSFW and have an image.
                    if (!(widgetItem.item.hideOnCover && FlipboardManager.instance.getConfig().useHideOnCoverForWidget)
                            && widgetItem.item.nsfw == 0 && widgetItem.item.getImage() != null) {
                        User user = FlipboardManager.instance.user;
                        // With no user every item passes; otherwise items the user hid from cover
                        // stories are skipped.
                        if (user == null || !user.isItemHidden(widgetItem.item, "auth/flipboard/coverstories")) {
                            // An album is judged by its first child's image: an original width of
                            // 200 fails and 201 passes, and the WidgetItem image must also exist
                            // and be usable.
                            if (widgetItem.item.isAlbum() && widgetItem.item.items != null && !widgetItem.item.items.isEmpty()
                                    && widgetItem.item.items.get(0).getImage().original_width > 200 && widgetItem.image != null) {
                                usable = WidgetItem.isImageUsable(widgetItem.image);
                            } else if (widgetItem.item.getImage().original_width > 200 && widgetItem.image != null && widgetItem.item.nsfw == 0) {
                                usable = WidgetItem.isImageUsable(widgetItem.image);
                            } else {
                                usable = false;
                            }
                        } else {
                            usable = false;
                        }
                    } else {
                        usable = false;
                    }
                    if (usable) {
                        widgetItems.add(widgetItem);
                        setFull = widgetItems.size() >= maxNumberWidgetItems;
                    }
                }
            }
            // Shuffling happens after the cap, so the widgets show the first eligible items of the
            // feed in random order.
            Collections.shuffle(widgetItems);
        }
    }

    /**
     * SparseIntArray.get gives 0 for an id it has not seen, so a new widget starts at index 1;
     * with three items it shows 1, 2, 0, 1. Returns null when the list is empty. Each returned
     * item is reserved for 60000 milliseconds.
     */
    public WidgetItem nextItem(int appWidgetId) {
        WidgetItem widgetItem = null;
        if (!widgetItems.isEmpty()) {
            int next = (rotationIndices.get(appWidgetId) + 1) % widgetItems.size();
            rotationIndices.put(appWidgetId, next);
            widgetItem = widgetItems.get(next);
            widgetItem.reserve(60000L);
        }
        return widgetItem;
    }

    /**
     * Retrieve the current update interval, if any.
     *
     * @return the update interval in milliseconds.
     */
    public long getUpdateInterval() {
        // Values under fifteen minutes in milliseconds (900000, the shortest interval) are taken as
        // seconds and rewritten as milliseconds, for example 900 becomes 900000, which is then
        // kept as it is. Returns -1 when no interval is set.
        int updateInterval = prefs.getInt("widget_updates", -1);
        if (updateInterval > 0 && updateInterval < AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
            updateInterval = updateInterval * 1000;
            // migrate the magic number
            prefs.edit().putInt("widget_updates", updateInterval).apply();
        }
        return updateInterval;
    }

    /**
     * Set up the repeating alarm update.
     *
     * @param interval delay before the first update.
     */
    public void scheduleUpdates(long interval) {
        // The request code 8276 and the action stay fixed, so FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent and only one alarm is ever registered.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("widget_alarm_update");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8276, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The parameter only delays the first firing; the repeat period always comes from
        // preferences, and a value of zero or less, including -1, cancels the alarm.
        long updatingInterval = getUpdateInterval();
        if (updatingInterval > 0) {
            // ELAPSED_REALTIME counts from boot and does not wake the device; inexact repetition
            // lets the system batch the firings.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, updatingInterval, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Reschedules the update alarm.
     */
    public void rescheduleAlarm() {
        // Uses the stored interval both as the first delay and as the period; for example, 900000
        // fires first after fifteen minutes and then about every fifteen minutes.
        long updatingInterval = getUpdateInterval();
        scheduleUpdates(updatingInterval);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
    }

    /**
     * Reacts only to messages for the section currently in use; after an exception, END_UPDATE
     * skips the rebuild but still redraws the widgets and resets the alarm.
     */
    @Override
    public void onEvent(Object object, Object message, Object argument) {
        Section section = (Section) object;
        Section.Message sectionMessage = (Section.Message) message;

        if (section == this.section) {
            if (sectionMessage == Section.Message.EXCEPTION) {
                hadException = true;
            } else if (sectionMessage == Section.Message.END_UPDATE) {
                if (hadException) {
                    hadException = false;
                } else {
                    if (section.hasItems()) {
                        refreshItems(section);
                    }
                }
                updateWidgets();
                rescheduleAlarm();
            }
        }
    }

    /**
     * Marks the launch as coming from the widget, then logs a tap carrying the type and method
     * extras; partner id and URL are added only when an item is given.
     */
    public static void trackTap(Intent intent, String sectionID, String itemID, FeedItem item) {
        FlipboardManager.instance.launchSource = "widget";
        UsageEvent data = UsageEvent
                .create(UsageEvent.EventAction.tap, UsageEvent.EventCategory.widget)
                .set(UsageEvent.CommonEventData.type, intent.getStringExtra(FlipboardWidget.EXTRA_TYPE))
                .set(UsageEvent.CommonEventData.method, intent.getStringExtra(FlipboardWidget.EXTRA_METHOD))
                .set(UsageEvent.CommonEventData.section_id, sectionID)
                .set(UsageEvent.CommonEventData.item_id, itemID);
        if (item != null) {
            data.set(UsageEvent.CommonEventData.item_partner_id, item.partnerID);
            data.set(UsageEvent.CommonEventData.url, item.sourceURL);
        }
        data.submit();

        // Clear the widget launch extras.
        intent.removeExtra("launch_from");
        // The widget extras are removed only after the event has been submitted with their values.
        intent.removeExtra(FlipboardWidget.EXTRA_TYPE);
        intent.removeExtra(FlipboardWidget.EXTRA_METHOD);
        intent.removeExtra("extra_opened_from_widget");
    }

    /**
     * Receives the alarm and boot broadcasts that trigger our widget updates.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the boot path can leave force true, when the previous alarm is at least a whole
            // interval old.
            boolean force = true;
            FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
            String action = intent.getAction();
            long updatingInterval = widgetManager.getUpdateInterval();

            // If we have not determined the number of widgets, try again; if there are none,
            // don't waste our time updating data.
            if (widgetManager.widgetCount == -1) {
                // Counting also saves the result, so later alarms skip this step.
                widgetManager.countWidgets();
            }
            // Nothing runs, not even rescheduling, without counted widgets, a positive interval
            // and an action.
            if ((widgetManager.widgetCount > 0 && updatingInterval > 0) && !TextUtils.isEmpty(action)) {
                // On boot, reschedule the next update.
                long elapsedDiff;
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    long now = System.currentTimeMillis();
                    // With no stored timestamp the difference is 0, so the full interval remains.
                    // For example, with an interval of 3600000 and the last alarm 1000000 earlier,
                    // the next alarm is scheduled 2600000 from now and no fetch happens at boot.
                    elapsedDiff = now - widgetManager.prefs.getLong("pref_key_last_widget_alarm_update", now);
                    // if the widget was about to update, reschedule it for whatever remains
                    if (elapsedDiff < updatingInterval) {
                        updatingInterval = updatingInterval - elapsedDiff;
                        force = false;
                    }
                } else {
                    // For actions other than boot, a fetch happens only when the action is
                    // widget_alarm_update.
                    force = false;
                }
                if (force || "widget_alarm_update".equals(action)) {
                    // Wall-clock time is stored because the boot branch compares it with
                    // System.currentTimeMillis after a restart.
                    widgetManager.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                    User user = FlipboardManager.instance.user;
                    elapsedDiff = System.currentTimeMillis() - user.lastUpdateTime;
                    // Skips the fetch when the user's data is newer than one interval; for
                    // example, an interval of 900000 and an update 600000 earlier means no fetch.
                    if (elapsedDiff >= updatingInterval) {
                        // Trigger a network fetch of the user's section data in the background.
                        if (NetworkManager.instance.isConnected() && !user.manager.isPaused() && !NetworkManager.instance.isRestricted()) {
                            FlapSession session = user.manager.newSession(user, false);
                            session.addSection(user.section, null, null);
                            session.start();
                            // Marking the user updated makes alarms within the next interval skip
                            // the fetch.
                            user.markUpdated();
                        }
                    }
                }
                // either way, schedule for the next interval
                widgetManager.scheduleUpdates(updatingInterval);
            }
        }
    }
}
