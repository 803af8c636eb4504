package app.tracking.data;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.payload.TrackerPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Self-describing tracking data: its Iglu schema under "schema" and its values under "data" in
 * [fields], the shape the collector receives for a context.
 */
public final class EventData {
    public final HashMap<String, Object> fields = new HashMap<>();

    public EventData(String schema) {
        fields.put("schema", schema);
    }

    public String getSchema() {
        return (String) fields.get("schema");
    }

    /** The same schema and data as the tracker's self-describing JSON. */
    @SuppressWarnings("unchecked")
    public SelfDescribingJson toSelfDescribingJson() {
        TrackerPayload payload = new TrackerPayload();
        Object data = fields.get("data");
        if (data instanceof Map) {
            payload.addMap((Map<String, ?>) data);
        }
        return new SelfDescribingJson(getSchema()).setData(payload);
    }
}
