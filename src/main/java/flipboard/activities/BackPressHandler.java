package flipboard.activities;

/**
 * Given the Back press first; returns true when it has handled it.
 */
public interface BackPressHandler {
    /**
     * Returning false passes the press to the next handler, and finally to the activity.
     */
    boolean handleBackPressed();
}
