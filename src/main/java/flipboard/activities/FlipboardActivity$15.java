package flipboard.activities;

import android.util.Pair;

import rx.functions.Func1;

/**
 * Keeps the answers about one permission.
 */
public final class FlipboardActivity$15 implements Func1<Pair<String, Integer>, Boolean> {
    final FlipboardActivity activity;
    final String permission;

    public FlipboardActivity$15(FlipboardActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public Boolean call(Pair<String, Integer> result) {
        return permission.equals(result.first);
    }
}
