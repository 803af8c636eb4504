package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import java.util.Collections;
import java.util.Map;

/** Stand-in for the Snowplow tracker: an event whose data follows its own Iglu schema. */
public class SelfDescribing extends Event {
    private final SelfDescribingJson eventData;

    public SelfDescribing(SelfDescribingJson eventData) {
        this.eventData = eventData;
    }

    public String getSchema() {
        return eventData.getSchema();
    }

    @Override
    public Map<String, Object> getDataPayload() {
        Map<String, Object> data = eventData.getData();
        return data == null ? Collections.emptyMap() : data;
    }
}
