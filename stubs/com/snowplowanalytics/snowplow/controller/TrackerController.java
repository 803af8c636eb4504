package com.snowplowanalytics.snowplow.controller;

import com.snowplowanalytics.snowplow.event.Event;
import com.snowplowanalytics.snowplow.internal.tracker.Tracker;

import java.util.UUID;

/** Stand-in for the Snowplow tracker's handle: tracks events through one tracker. */
public class TrackerController {
    private final Tracker tracker;

    public TrackerController(Tracker tracker) {
        this.tracker = tracker;
    }

    public UUID track(Event event) {
        return tracker.track(event);
    }

    /** The emitter that sends this tracker's events. */
    public EmitterController getEmitter() {
        return new EmitterController(tracker);
    }

    public String getNamespace() {
        return tracker.getNamespace();
    }

    /** Stops sending; events not yet sent are dropped. */
    public void close() {
        tracker.close();
    }
}
