package flipboard.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The app's HTTP client and what it knows of the network.
 */
public class NetworkManager {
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
        instance = this;
    }

    public Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    public Response execute(Request request, boolean useCache) {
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
        return response.body().bytes();
    }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
