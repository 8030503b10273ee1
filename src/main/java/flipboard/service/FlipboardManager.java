package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import flipboard.abtest.ExperimentManager;

/**
 * Holds the app's state: its settings, the signed-in user and the build flags.
 */
public class FlipboardManager {
    public static FlipboardManager instance;

    /** The "flipboard_settings" preferences. */
    public final SharedPreferences prefs;
    public boolean debugBuild;
    public String userId;

    public FlipboardManager(Context context) {
        instance = this;
        prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        debugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        userId = prefs.getString("uid", "0");
        // Apply the server experiments cached by the last run.
        ExperimentManager.loadServerExperiments(prefs);
    }

    /** True until first launch has been completed. */
    public boolean isFirstLaunch() {
        return !prefs.getBoolean("first_launch_done", false);
    }
}
