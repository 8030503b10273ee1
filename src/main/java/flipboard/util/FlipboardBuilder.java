/*
 * Follows the first-run sections for the current user and, once the server accepts, marks first
 * launch done and closes the activity. On failure, it shows a warning instead.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.MessageToast;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Builds the user's feed from the sections picked on first launch, which ends first launch.
 */
public final class FlipboardBuilder {

    public static void build(final FlipboardActivity activity) {
        final FlipboardManager manager = FlipboardManager.instance;
        // The follow request runs on the background scheduler, and results return on the main
        // thread, where preferences and the activity are touched.
        manager.user.followSections(manager.firstRunSections, "first_launch")
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        manager.prefs.edit().putBoolean("first_launch_done", true).apply();
                        activity.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The message is the server's failure text; the flag stays unset and the
                        // activity stays open.
                        MessageToast.showWarning(activity, e.getMessage());
                    }
                });
    }
}
