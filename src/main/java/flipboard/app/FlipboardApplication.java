package flipboard.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import net.hockeyapp.android.Constants;

import flipboard.app.flipping.FlipConfig;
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
        // Set first, because the static version helpers reach the application through it.
        instance = this;
        // A screen at least 600dp wide on its shortest side counts as a tablet.
        tabletMode = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Crashes are saved locally under the app's files folder.
        Constants.loadFromContext(this);
        // Made after instance and tabletMode are set.
        new FlipboardManager(this);
    }

    /** Accounts are made in the app's own account screen from this date (2016-04-01 UTC) on. */
    static final long CUTOFF = 1459468800000L;

    public boolean isAfterCutoff() {
        // Inclusive: the cutoff instant itself counts as after.
        return System.currentTimeMillis() >= CUTOFF;
    }

    /** Pages flip vertically on phones and horizontally on tablets. */
    public FlipConfig createFlipConfig() {
        return new FlipConfig(!tabletMode);
    }

    public boolean isPhone() {
        return !tabletMode;
    }

    private static PackageInfo packageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is expected to resolve; a failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getBuildNumber() {
        return packageInfo().versionCode;
    }

    /** The screen's diagonal in inches. */
    public float getScreenDiagonal() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels over dots per inch give inches per side. For example, 1080/420 and 1920/420 give
        // about 2.57 and 4.57, a diagonal near 5.24.
        return (float) Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }
}
