package flipboard.service;

/**
 * Told when a static file the app watches is loaded, fails or is removed.
 */
public interface ConfigListener {
    /**
     * fromNetwork is false when a listener added later is given contents already loaded.
     */
    void onFileLoaded(String filename, byte[] contents, boolean fromNetwork);

    void onFileError(String filename);

    void onFileRemoved(String filename);
}
