package flipboard.app;

import flapserver.FlapServer;

/**
 * The app as tests start it: pointed at the API server's replacement, its data fresh, before it
 * starts.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        // Runs before super.onCreate so startup already sees fresh server data and the server's
        // base URL.
        FlapServer.shared().reset();
        getSharedPreferences("flipboard_settings", MODE_PRIVATE).edit()
                .putString("server_baseurl", FlapServer.shared().baseUrl()).commit();
        super.onCreate();
    }
}
