package flipboard.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;

/**
 * Reads a stream of JSON objects, one after the other, as objects of one class.
 */
public class JsonObjectIterator<T> implements Iterator<T> {
    final JsonReader reader;
    final Class<T> type;

    JsonObjectIterator(JsonReader reader, Class<T> type) {
        this.reader = reader;
        this.type = type;
        // Lenient mode lets the reader take several top-level values one after another, which
        // strict mode rejects.
        reader.setLenient(true);
    }

    @Override
    public boolean hasNext() {
        try {
            // peek does not consume, so next() still reads the whole object.
            return reader.peek() != JsonToken.END_DOCUMENT;
        } catch (EOFException e) {
            // An empty stream holds no objects.
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public T next() {
        // Call hasNext first; each call reads one whole object.
        return JsonUtil.gson.fromJson(reader, type);
    }
}
