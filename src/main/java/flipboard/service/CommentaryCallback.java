package flipboard.service;

import flipboard.model.CommentaryResult;

/**
 * Receives the commentary of items.
 */
public interface CommentaryCallback extends FlapCallback<CommentaryResult> {
}
