/*
 * Emits people matching a mention query by streaming the server's JSON body and parsing one
 * SearchResultItem at a time.
 */
package flipboard.service;

import flipboard.json.JsonObjectIterator;
import flipboard.json.JsonUtil;
import flipboard.model.SearchResultItem;

import rx.Observable;
import rx.Subscriber;

public final class PeopleMentionOnSubscribe implements Observable.OnSubscribe<SearchResultItem> {
    final String query;

    public PeopleMentionOnSubscribe(String query) {
        this.query = query;
    }

    @Override
    public final void call(Subscriber<? super SearchResultItem> subscriber) {
        try {
            // The request runs synchronously, so it blocks whichever thread subscribes.
            JsonObjectIterator<SearchResultItem> response = JsonUtil.iterate(FlapService.getNetwork().getPeopleToMention(query).getBody().in(), SearchResultItem.class);
            while (response.hasNext()) {
                subscriber.onNext(response.next());
            }
            subscriber.onCompleted();
        } catch (Throwable e) {
            subscriber.onError(e);
        }
    }
}
