package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.internal.tracker.Tracker;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the Snowplow tracker: an event with its data and its custom contexts. */
public abstract class Event {
    private final List<SelfDescribingJson> customContexts = new ArrayList<>();

    public List<SelfDescribingJson> getContexts() {
        return customContexts;
    }

    public abstract Map<String, Object> getDataPayload();

    /** Called by the tracker right before the event's payload is read. */
    public void beginProcessing(Tracker tracker) {
    }
}
