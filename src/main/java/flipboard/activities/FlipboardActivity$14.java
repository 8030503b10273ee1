package flipboard.activities;

import android.content.pm.PackageManager;
import android.util.Pair;

import rx.functions.Func1;

/**
 * Whether the answered permission was granted.
 */
public final class FlipboardActivity$14 implements Func1<Pair<String, Integer>, Boolean> {
    final FlipboardActivity activity;
    final String permission;

    public FlipboardActivity$14(FlipboardActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public Boolean call(Pair<String, Integer> result) {
        return result.second == PackageManager.PERMISSION_GRANTED;
    }
}
