package flipboard.gui.firstrun;

/**
 * With the configuration loaded, first launch can go on: the button is enabled and the terms show.
 */
final class FirstRunView$3$1 implements Runnable {
    final FirstRunView$3 parent;

    FirstRunView$3$1(FirstRunView$3 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.firstRunView.setButtonEnabled(true);
        parent.firstRunView.showTerms();
    }
}
