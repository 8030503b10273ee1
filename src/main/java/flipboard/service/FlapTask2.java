package flipboard.service;

import flipboard.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Retrofit callback of a social action: a success submits the action's usage events.
 */
public abstract class FlapTask2<T> implements Callback<T> {
    static final Log log = Log.getLog("flaptask");

    /**
     * Called only after a successful response; a failure is logged and submits nothing.
     */
    public abstract void submitFollowEvents();

    @Override
    public void success(T result, Response response) {
        submitFollowEvents();
    }

    @Override
    public void failure(RetrofitError error) {
        log.warning("%-e", error);
    }
}
