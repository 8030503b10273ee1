package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * A subscriber that ignores what it is not told to handle.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    /**
     * Errors are dropped silently. A subscriber that must react to failure has to override this.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
