/*
 * Holds the one Gson used for all JSON conversion, and reads strings, UTF-8 bytes and streams of
 * objects into typed values.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;

public final class JsonUtil {
    /**
     * Numbers read into untyped fields become a Long when whole and a Double otherwise, so 3 reads
     * as 3L and 3.5 as 3.5.
     */
    public static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        // Bytes are decoded as UTF-8 whatever the platform's default charset is.
        return gson.fromJson(new InputStreamReader(new ByteArrayInputStream(json), StandardCharsets.UTF_8), type);
    }

    /** The JSON objects that the stream holds one after the other. */
    public static <T> JsonObjectIterator<T> iterate(InputStream in, Class<T> type) {
        return new JsonObjectIterator<>(new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)), type);
    }
}
