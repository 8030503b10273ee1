package flipboard.app;

import android.app.Application;

import net.hockeyapp.android.Constants;

import flipboard.service.FlipboardManager;

/**
 * The application: creates the FlipboardManager when the process starts.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    public boolean tabletMode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tabletMode = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Crashes are saved locally under the app's files folder.
        Constants.loadFromContext(this);
        new FlipboardManager(this);
    }

    public boolean isPhone() {
        return !tabletMode;
    }
}
