package flipboard.service;

/**
 * What a search looks for: every category, or topics only.
 */
public enum SearchType {
    /**
     * TOPIC sends "topic" as the categories value. ALL passes null there.
     */
    ALL, TOPIC
}
