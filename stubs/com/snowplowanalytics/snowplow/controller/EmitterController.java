package com.snowplowanalytics.snowplow.controller;

import com.snowplowanalytics.snowplow.internal.tracker.Tracker;

/** Stand-in for the Snowplow tracker's emitter handle: sends the queued events on request. */
public class EmitterController {
    private final Tracker tracker;

    public EmitterController(Tracker tracker) {
        this.tracker = tracker;
    }

    /** Sends the events that are still queued. */
    public void flush() {
        tracker.flush();
    }
}
