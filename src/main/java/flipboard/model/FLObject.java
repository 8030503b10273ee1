/*
 * Key-ordered JSON object whose getters convert values when read: plain nested maps are copied
 * into FLObjects, and booleans are parsed from text.
 */
package flipboard.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object, in the order its keys came, with typed getters.
 */
public class FLObject extends LinkedHashMap<String, Object> {

    public FLObject getObject(String key) {
        Object value = get(key);
        // Null passes through. Any other Map is copied shallowly, so the copy is not stored back
        // under the key.
        if (value instanceof FLObject || value == null) {
            return (FLObject) value;
        }
        FLObject object = new FLObject();
        object.putAll((Map<String, Object>) value);
        return object;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        // Any text except "true", in any case, gives false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
