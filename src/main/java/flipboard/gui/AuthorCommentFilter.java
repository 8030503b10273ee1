/*
 * A predicate that keeps a comment only when its user id equals the id given at construction. A
 * null id rejects every comment, and a null commentary user id never matches.
 */
package flipboard.gui;

import flipboard.model.Commentary;

import rx.functions.Func1;

/**
 * Keeps the comments written by one user.
 */
final class AuthorCommentFilter implements Func1<Commentary, Boolean> {
    final CommentsAdapter adapter;
    final String userId;

    AuthorCommentFilter(CommentsAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public Boolean call(Commentary commentary) {
        return userId != null && userId.equals(commentary.userid);
    }
}
