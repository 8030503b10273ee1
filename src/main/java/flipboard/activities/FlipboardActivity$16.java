package flipboard.activities;

import android.content.pm.PackageManager;
import android.util.Pair;

/**
 * Answers for a permission that is granted already, so those waiting for it go on.
 */
public final class FlipboardActivity$16 implements Runnable {
    final FlipboardActivity activity;
    final String permission;

    public FlipboardActivity$16(FlipboardActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void run() {
        FlipboardActivity.permissionResults.onNext(new Pair<>(permission, PackageManager.PERMISSION_GRANTED));
    }
}
