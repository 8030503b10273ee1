/*
 * Fetches one static file on the shared executor and hands the result to every listener. run
 * writes contents and addListener reads it; volatile makes the write visible across threads. A
 * listener added before the fetch ends is told from run with fromNetwork true, and one added later
 * is told at once with false.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads one of the server's static files and tells its listeners. The file is fetched once; a
 * listener added after that is given the loaded contents at once.
 */
public class ConfigWatcher implements Runnable {
    final String filename;
    final FlipboardManager manager;
    /**
     * Copy-on-write, so run can iterate while other threads add or remove listeners.
     */
    final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    volatile byte[] contents;

    ConfigWatcher(FlipboardManager manager, String filename) {
        this.manager = manager;
        this.filename = filename;
    }

    void addListener(ConfigListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        if (contents != null) {
            listener.onFileLoaded(filename, contents, false);
        }
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        try {
            String url = manager.buildStaticFileUrl(filename, manager.user);
            Response response = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder().url(url).build(), true);
            // Only status 200 counts as loaded. Any other code is logged and falls through to the
            // error loop.
            if (response.code() == 200) {
                contents = NetworkManager.instance.readBody(response);
                for (ConfigListener listener : listeners) {
                    listener.onFileLoaded(filename, contents, true);
                }
                return;
            }
            Flap.log.warning("%s: %s", filename, response.message());
        } catch (IOException | NetworkManager.BaseException e) {
            Flap.log.warning("%-e", e);
        }
        for (ConfigListener listener : listeners) {
            listener.onFileError(filename);
        }
    }
}
