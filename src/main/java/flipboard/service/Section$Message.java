package flipboard.service;

/**
 * What a section tells its observers: an update failed, or an update ended.
 */
public enum Section$Message {
    EXCEPTION, END_UPDATE
}
