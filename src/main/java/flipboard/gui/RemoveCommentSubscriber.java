/*
 * Takes each commentary entry emitted by flagComment's filtered stream and drops the matching
 * comment row, then refreshes the whole adapter once the stream completes.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.toolbox.rx.SimpleSubscriber;

/**
 * Removes each emitted comment from the adapter's list, then refreshes the adapter.
 */
final class RemoveCommentSubscriber extends SimpleSubscriber<Commentary> {

    final CommentsAdapter adapter;

    RemoveCommentSubscriber(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onNext(Commentary commentary) {
        for (int i = 0; i < adapter.comments.size(); i++) {
            CommentItem c = adapter.comments.get(i);
            // Caption rows are skipped, because they carry the feed item's id. Only the first
            // match per entry is removed.
            if (!c.isCaption && c.id.equals(commentary.id)) {
                adapter.comments.remove(i);
                break;
            }
        }
    }

    @Override
    public void onCompleted() {
        // Several rows may have gone at scattered positions, so the whole set is refreshed once
        // rather than row by row.
        adapter.notifyDataSetChanged();
    }
}
