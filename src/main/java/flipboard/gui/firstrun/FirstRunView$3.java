package flipboard.gui.firstrun;

import flipboard.service.ConfigListener;
import flipboard.service.FlipboardManager;

/**
 * Config listener for the first-run view; it reacts only to a successful load and ignores errors
 * and removals.
 */
final class FirstRunView$3 implements ConfigListener {
    final FirstRunView firstRunView;

    FirstRunView$3(FirstRunView firstRunView) {
        this.firstRunView = firstRunView;
    }

    @Override
    public final void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
        // Posts the reaction to the main thread, since the load callback may arrive on another
        // thread.
        FlipboardManager.instance.postToMainThread(new FirstRunView$3$1(this));
    }

    @Override
    public final void onFileError(String filename) {

    }

    @Override
    public final void onFileRemoved(String filename) {

    }
}
