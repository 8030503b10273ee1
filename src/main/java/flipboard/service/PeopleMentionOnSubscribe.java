package flipboard.service;

import flipboard.json.JsonObjectIterator;
import flipboard.json.JsonUtil;
import flipboard.model.SearchResultItem;

/**
 * Streams the people-to-mention search results one item at a time, then completes. Any failure,
 * including a network or parse error, goes to the subscriber's error path.
 */
public final class PeopleMentionOnSubscribe implements rx.c_2 {
    final String query;

    public PeopleMentionOnSubscribe(String query) {
        this.query = query;
    }

    @Override
    public final void call(Object o) {
        rx.k subscriber = (rx.k) o;
        try {
            // The request runs synchronously on whatever thread subscribes.
            JsonObjectIterator response = JsonUtil.iterate(FlapService.getNetwork().getPeopleToMention(query).getBody().in(), SearchResultItem.class);
            while (response.hasNext()) {
                subscriber.a(response.next());
            }
            subscriber.a();
        } catch (Throwable e) {
            subscriber.a(e);
        }
    }
}
