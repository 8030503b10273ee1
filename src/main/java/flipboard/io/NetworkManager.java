package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Observable;

/**
 * The app's HTTP client and what it knows of the network.
 */
public class NetworkManager extends Observable {
    public static NetworkManager instance;

    public final OkHttpClient okHttpClient = new OkHttpClient();
    final Context context;

    /** A request that could not be made, such as one without a network. */
    public static class BaseException extends RuntimeException {
        public BaseException(String message) {
            super(message);
        }
    }

    public NetworkManager(Context context) {
        this.context = context;
        // The latest manager constructed becomes instance; it is null before the first.
        instance = this;
        // Observers are told of each change of the network, with whether it is connected.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Observable only notifies after setChanged, so it must come first.
                setChanged();
                notifyObservers(isConnected());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** With background data restricted (Data Saver), background downloads are held back. */
    public boolean isRestricted() {
        // getRestrictBackgroundStatus needs API 24.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus()
                == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    public Response execute(Request request, boolean useCache) {
        // No request is tried without a network; both this and an IOException come out as the
        // unchecked BaseException. An HTTP error status still returns normally.
        if (!isConnected()) {
            throw new BaseException("No network connection");
        }
        try {
            return okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new BaseException(e.toString());
        }
    }

    public byte[] readBody(Response response) throws IOException {
        // bytes() reads the whole body into memory and closes it.
        return response.body().bytes();
    }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network.
        return info != null && info.isConnected();
    }
}
