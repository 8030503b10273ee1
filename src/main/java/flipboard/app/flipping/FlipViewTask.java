package flipboard.app.flipping;

import flipboard.service.FlipboardManager;

/**
 * A flip scheduled for later; once stopped it does nothing.
 */
public abstract class FlipViewTask implements Runnable {
    /**
     * Volatile, so a stop made on one thread is seen by run on another.
     */
    protected volatile boolean stopped;

    public void stop() {
        stopped = true;
        FlipboardManager.instance.removeCallbacks(this);
    }
}
