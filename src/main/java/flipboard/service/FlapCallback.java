package flipboard.service;

/**
 * Receives the outcome of a flap request.
 */
public interface FlapCallback<T> {
    /**
     * For a FlapSession, result is the section with its items already set.
     */
    void notifySuccess(T result);

    void notifyFailure(String message);
}
