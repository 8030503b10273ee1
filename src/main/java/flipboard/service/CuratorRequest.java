package flipboard.service;

import flipboard.model.FLObject;

/**
 * Calls a method of the server's magazine curation API.
 */
public class CuratorRequest extends FlapRequest {

    public CuratorRequest(FlipboardManager manager, User user) {
        super(manager, user);
    }

    public void send(String method, FlapCallback<FLObject> callback, Object... params) {
        // params alternate names and values, and method is appended to the curator path.
        start(flap.buildServerUrl("/v1/curator/" + method, user, params), callback);
    }
}
