package flipboard.gui;

import android.view.View;

/**
 * A tap on a comment's body shows what can be done with the comment.
 */
final class BodyClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentsView.CommentHolder holder;

    BodyClickListener(CommentsAdapter adapter, CommentsView.CommentHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Offers the same options as a long press on the body.
        CommentsAdapter.showCommentOptions(adapter, holder);
    }
}
