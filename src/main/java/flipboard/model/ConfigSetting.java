package flipboard.model;

/**
 * The app's configuration, as the server's config.json gives it.
 */
public class ConfigSetting {
    /**
     * These are zero and false until config.json loads, as the manager starts with a blank one.
     */
    public int MinimumTopicPickerCount;
    public int maxNumberWidgetItems;
    public boolean useHideOnCoverForWidget;
}
