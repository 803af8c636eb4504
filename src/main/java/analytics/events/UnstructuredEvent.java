package analytics.events;

import com.snowplowanalytics.snowplow.event.SelfDescribing;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.payload.TrackerPayload;

import java.util.Map;

/** A custom (unstructured) Snowplow event: data under its own Iglu schema, plus its contexts. */
public class UnstructuredEvent extends SelfDescribing {

    public UnstructuredEvent(String schema, Map<String, ?> data) {
        super(toJson(schema, data));
    }

    private static SelfDescribingJson toJson(String schema, Map<String, ?> data) {
        TrackerPayload payload = new TrackerPayload();
        payload.addMap(data);
        return new SelfDescribingJson(schema).setData(payload);
    }
}
