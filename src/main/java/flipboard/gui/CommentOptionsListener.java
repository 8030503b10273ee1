/*
 * Carries out the row picked in a comment's options dialog. The clicked index is compared in turn
 * with the remove, block, flag and copy positions fixed when the dialog was built. The first match
 * runs the matching static helper on CommentsAdapter, or copies the comment's text to the
 * clipboard as plain text. The comment is read from the holder at click time, so it is whatever
 * item the holder is bound to then.
 */
package flipboard.gui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;

/**
 * Carries out the option chosen for a comment; an index of -1 is an option not offered.
 */
final class CommentOptionsListener implements DialogInterface.OnClickListener {
    final CommentsAdapter adapter;
    final int flagIndex;
    final CommentsView.CommentHolder holder;
    final FlipboardActivity activity;
    final int removeIndex;
    final int blockIndex;
    final int copyIndex;

    CommentOptionsListener(CommentsAdapter adapter, int flagIndex, CommentsView.CommentHolder holder, FlipboardActivity activity,
                           int removeIndex, int blockIndex, int copyIndex) {
        this.adapter = adapter;
        this.flagIndex = flagIndex;
        this.holder = holder;
        this.activity = activity;
        this.removeIndex = removeIndex;
        this.blockIndex = blockIndex;
        this.copyIndex = copyIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentItem comment = holder.commentItem;
        // Options that are not offered carry -1, and a dialog row index is never negative, so an
        // absent option can never match.
        if (which == removeIndex) {
            CommentsAdapter.removeComment(adapter, activity, comment);
        } else if (which == blockIndex) {
            CommentsAdapter.blockUser(adapter, comment);
        } else if (which == flagIndex) {
            CommentsAdapter.flagComment(adapter, comment);
        } else if (which == copyIndex) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, comment.text));
        }
    }
}
