package flipboard.usage;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

/**
 * Records usage events. There is no analytics server: each event is written to the "usage" log.
 */
public final class UsageTracker {
    static final Log log = Log.getLog("usage");

    public static void submit(UsageEvent event) {
        // The event is written as its JSON, through toString.
        log.info("%s", event);
    }

    /** Records an event that is only an action and a type. */
    public static void track(UsageEvent.EventAction action, String type) {
        // This writes the same shape as an event's JSON, but with only action and type. The action
        // is printed by its name.
        log.info("{\"action\":\"%s\",\"type\":\"%s\"}", action, type);
    }
}
