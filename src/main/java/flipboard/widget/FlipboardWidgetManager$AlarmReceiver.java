package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.FlapSession;
import flipboard.util.Log;

/**
 * Receives the alarm and boot broadcasts that trigger our widget updates.
 */
public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // force stays true only on boot when a full interval or more has passed since the last
        // alarm, or when no time was recorded. Any other action clears it.
        boolean force = true;
        Log widgetLog = FlipboardWidgetManager.log;
        FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
        String action = intent.getAction();
        long updatingInterval = widgetManager.getUpdateInterval();

        // If we have not determined the number of widgets, try again; if there are none,
        // don't waste our time updating data.
        if (widgetManager.widgetCount == -1) {
            widgetManager.countWidgets();
        }
        // Does nothing when there are no widgets, when updates are disabled, or when the intent
        // has no action. In those cases no further alarm is scheduled from here.
        if ((widgetManager.widgetCount > 0 && updatingInterval > 0) && !TextUtils.isEmpty(action)) {
            // On boot, reschedule the next update.
            long elapsedDiff;
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                long now = System.currentTimeMillis();
                // When no time is stored, the default equals now, giving a difference of 0, so the
                // alarm is rescheduled for the full interval and no fetch happens on boot.
                elapsedDiff = now - widgetManager.prefs.getLong("pref_key_last_widget_alarm_update", now);
                // if the widget was about to update, reschedule it for whatever remains
                if (elapsedDiff < updatingInterval) {
                    // Example: with an interval of 1800000 ms and 600000 ms passed since the last
                    // alarm, the next alarm comes in 1200000 ms.
                    updatingInterval = updatingInterval - elapsedDiff;
                    force = false;
                }
            } else {
                force = false;
            }
            if (force || "widget_alarm_update".equals(action)) {
                widgetManager.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                User user = FlipboardManager.instance.user;
                elapsedDiff = System.currentTimeMillis() - user.lastUpdateTime;
                // Skips the fetch when the user's data was refreshed within the last interval.
                if (elapsedDiff < updatingInterval) {
                    Long.valueOf(elapsedDiff / 1000L);
                } else {
                    // Trigger a network fetch of the user's section data in the background.
                    if (NetworkManager.instance.isConnected() && !user.manager.isPaused() && !NetworkManager.instance.isRestricted()) {
                        FlapSession session = user.manager.newSession(user, false);
                        session.addSection(user.section, null, null);
                        session.start();
                        // Marks the user as updated right after the fetch starts, so nearby alarms
                        // will skip their own fetch.
                        user.markUpdated();
                    }
                }
                Log doneLog = FlipboardWidgetManager.log;
            }
            // either way, schedule for the next interval
            widgetManager.scheduleUpdates(updatingInterval);
        }
    }
}
