/*
 * Keeps only non-null commentary items whose commentary is non-null and non-empty, so
 * CommentarySetter never gets empty entries.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import rx.functions.Func1;

final class HasCommentaryFilter implements Func1<CommentaryResult.Item, Boolean> {
    @Override
    public final Boolean call(CommentaryResult.Item item) {
        return (item != null) && (item.commentary != null) && !item.commentary.isEmpty();
    }
}
