package com.snowplowanalytics.snowplow.payload;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Snowplow tracker: the key-value payload of an event. Null values are left out. */
public class TrackerPayload {
    private final HashMap<String, Object> payload = new HashMap<>();

    public void add(String key, Object value) {
        if (key != null && value != null) {
            payload.put(key, value);
        }
    }

    public void addMap(Map<String, ?> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, Object> getMap() {
        return payload;
    }

    @Override
    public String toString() {
        return payload.toString();
    }
}
