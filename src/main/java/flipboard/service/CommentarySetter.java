/*
 * Writes each returned commentary item onto the feed object registered under its id, using the
 * id-to-object map built in fetchCommentary.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;

import java.util.Map;

import rx.functions.Action1;

final class CommentarySetter implements Action1<CommentaryResult.Item> {
    final Map itemsById;
    final boolean fullCommentary;

    CommentarySetter(Map itemsById, boolean fullCommentary) {
        this.itemsById = itemsById;
        this.fullCommentary = fullCommentary;
    }

    @Override
    public final void call(CommentaryResult.Item item) {
        HasCommentaryItem commentaryItem = (HasCommentaryItem) itemsById.get(item.id);
        // The flag is the inverse of fullCommentary: results from the full-commentary endpoint
        // pass false, and plain ones pass true.
        commentaryItem.setCommentary(item, !fullCommentary);
    }
}
