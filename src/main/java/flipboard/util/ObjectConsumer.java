package flipboard.util;

/**
 * Does something with an object.
 */
public interface ObjectConsumer {
    /**
     * Takes any object, so whether null is allowed is left to each implementation.
     */
    void accept(Object obj);
}
