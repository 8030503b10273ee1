package flipboard.service;

import flipboard.json.JsonUtil;
import flipboard.model.FLObject;

/**
 * A request to the flap API for a user, run on the manager's executor.
 */
abstract class FlapRequest implements Runnable {
    final Flap flap;
    final User user;
    String url;
    FlapCallback<FLObject> flapCallback;

    FlapRequest(Flap flap, User user) {
        this.flap = flap;
        this.user = user;
    }

    /** Requests the URL in the background and reports the outcome to the callback. */
    void start(String url, FlapCallback<FLObject> callback) {
        // Both fields are set before the hand-off, and the executor makes them visible to run on
        // its thread.
        this.url = url;
        this.flapCallback = callback;
        FlipboardManager.executor.execute(this);
    }

    @Override
    public void run() {
        Flap.executeFlapRequest(flapCallback, url);
    }

    /** Hands a successful response on to the callback as an object of the given class. */
    static <T> FlapCallback<FLObject> as(final Class<T> type, final FlapCallback<? super T> callback) {
        return new FlapCallback<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                // Converts by writing the object to JSON and parsing that as type.
                callback.notifySuccess(JsonUtil.fromJson(JsonUtil.toJson(result), type));
            }

            @Override
            public void notifyFailure(String message) {
                callback.notifyFailure(message);
            }
        };
    }
}
