package flipboard.gui.firstrun;

import flipboard.app.flipping.FlipViewTask;

/**
 * Flips off the cover on its own, unless stopped first.
 */
final class FirstRunView$2 extends FlipViewTask {
    final FirstRunView firstRunView;

    FirstRunView$2(FirstRunView firstRunView) {
        this.firstRunView = firstRunView;
    }

    @Override
    public void run() {
        if (!stopped) {
            firstRunView.flip(true);
        }
    }
}
