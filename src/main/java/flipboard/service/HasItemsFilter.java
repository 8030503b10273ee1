/*
 * Passes a commentary response only when it is non-null and its items list is non-null and
 * non-empty, so CommentaryItemsFunc always has items to flatten.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import rx.functions.Func1;

final class HasItemsFilter implements Func1<CommentaryResult, Boolean> {
    @Override
    public final Boolean call(CommentaryResult commentaryResult) {
        return (commentaryResult != null) && (commentaryResult.items != null) && !commentaryResult.items.isEmpty();
    }
}
