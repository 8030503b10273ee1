package flipboard.json;

/**
 * Retrofit's Gson converter over the app's Gson.
 */
public class GsonConverter extends retrofit.converter.GsonConverter {
    public GsonConverter() {
        // Retrofit bodies parse with the same Gson settings as JsonUtil.
        super(JsonUtil.gson);
    }
}
