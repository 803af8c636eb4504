package app.tracking.data;

import java.util.HashMap;
import java.util.Map;

/** The key-value data of one tracking context or event. Null values are left out. */
public final class EventPayload {
    public final HashMap<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public void putAll(Map<String, ?> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
