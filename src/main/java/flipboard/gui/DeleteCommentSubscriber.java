/*
 * Handles the result of removeComment's request on the main thread. When the request completes it
 * drops the comment from the shared list and tells the adapter and CommentsView. On error it shows
 * a short failure message in the activity's message bar.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;

/**
 * Drops the comment from the adapter once its removal completes, or shows an error.
 */
final class DeleteCommentSubscriber extends SimpleSubscriber<FlapObjectResult<FLObject>> {

    final CommentsAdapter adapter;
    final FlipboardActivity activity;
    final CommentItem commentItem;

    DeleteCommentSubscriber(CommentsAdapter adapter, FlipboardActivity activity, CommentItem commentItem) {
        this.adapter = adapter;
        this.activity = activity;
        this.commentItem = commentItem;
    }

    @Override
    public void onError(Throwable e) {
        // The generic error format is filled with the remove button's label.
        String genericMessage = activity.getString(R.string.social_error_short_title_format);
        String option = activity.getString(R.string.remove_button);
        activity.getMessageBar().showMessage(R.drawable.progress_fail, Format.format(genericMessage, option));
    }

    @Override
    public void onCompleted() {
        int i = adapter.comments.indexOf(commentItem);
        adapter.comments.remove(i);
        // The header offsets positions by one, so a comment at list index 2 is removed at adapter
        // position 3.
        adapter.notifyItemRemoved(i + 1);
        adapter.commentsView.onCommentsChanged();
    }
}
