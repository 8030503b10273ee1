package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Describes the app with each crash report that is saved.
 */
public class ErrorExtras extends CrashManagerListener {
}
