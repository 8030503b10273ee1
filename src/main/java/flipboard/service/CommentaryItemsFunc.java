/*
 * Flattens a commentary response into an observable that emits each of its items in order, so
 * later steps handle items one at a time.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;
import rx.Observable;
import rx.functions.Func1;

final class CommentaryItemsFunc implements Func1<CommentaryResult, Observable<CommentaryResult.Item>> {
    @Override
    public final Observable<CommentaryResult.Item> call(CommentaryResult commentaryResult) {
        return Observable.from(commentaryResult.items);
    }
}
