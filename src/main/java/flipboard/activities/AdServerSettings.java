package flipboard.activities;

/**
 * Where ads come from.
 */
public final class AdServerSettings {

    /** The ad server used unless the "adserver_baseurl" setting names another. */
    public static String getDefaultBaseUrl() {
        return "https://ad.api.example";
    }
}
