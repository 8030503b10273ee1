/*
 * Sends the ids as oid to a path the caller chooses. The reply is converted to a CommentaryResult
 * before it reaches the callback.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import java.util.List;

/**
 * Fetches the commentary of items by their ids.
 */
public class CommentaryRequest extends FlapRequest {

    CommentaryRequest(Flap flap, User user) {
        super(flap, user);
    }

    CommentaryRequest fetch(List<String> ids, String path, CommentaryCallback callback) {
        start(flap.buildServerUrl(path, user, "oid", ids), as(CommentaryResult.class, callback));
        return this;
    }
}
