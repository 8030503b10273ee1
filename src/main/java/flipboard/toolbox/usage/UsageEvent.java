/*
 * Builds a usage event as an ordered map of string keys to values, starting with its action and
 * category. The setters chain, and submit logs the event as its JSON.
 */
package flipboard.toolbox.usage;

import flipboard.json.JsonUtil;
import flipboard.usage.UsageTracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A usage event: an action in a category, with its data.
 */
public final class UsageEvent {
    public enum EventAction { enter, exit, follow, receive, tap, unwanted }

    public enum EventCategory { firstlaunch, search, social, widget }

    public enum CommonEventData {
        item_id, item_partner_id, item_type, method, nav_from, number_items, partner_id, search_term,
        section_id, success, tap_count, time_spent, type, url, view_count
    }

    public enum MethodEventData { existing_user, new_user }

    /**
     * Insertion order keeps action and category first in the JSON.
     */
    final Map<String, Object> data = new LinkedHashMap<>();

    public static UsageEvent create(EventAction action, EventCategory category) {
        UsageEvent event = new UsageEvent();
        event.data.put("action", action.name());
        event.data.put("category", category.name());
        return event;
    }

    public UsageEvent set(CommonEventData key, Object value) {
        return set(key.name(), value);
    }

    public UsageEvent set(String key, Object value) {
        // Enums are stored as strings, so MethodEventData.new_user becomes "new_user".
        data.put(key, value instanceof Enum ? value.toString() : value);
        return this;
    }

    public void submit() {
        UsageTracker.submit(this);
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(data);
    }
}
