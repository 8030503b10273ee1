package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * A subscriber for a single response; completion needs no handling.
 */
public abstract class ResponseCallback extends Subscriber<Object> {
    /**
     * Subclasses still have to handle onNext and onError.
     */
    @Override
    public void onCompleted() {
    }
}
