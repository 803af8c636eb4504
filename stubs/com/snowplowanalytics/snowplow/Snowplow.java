/*
 * Trackers live only in this static map; unlike this stub, the real entry point also offers
 * getDefaultTracker and getTracker to look a tracker up by namespace.
 */
package com.snowplowanalytics.snowplow;

import android.content.Context;

import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;
import com.snowplowanalytics.snowplow.internal.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Snowplow tracker's entry point (3.x API, not served): one tracker per
 * namespace; creating a namespace again replaces its tracker.
 */
public final class Snowplow {
    private static final Map<String, TrackerController> TRACKERS = new HashMap<>();

    private Snowplow() {
    }

    public static synchronized TrackerController createTracker(Context context, String namespace,
                                                               NetworkConfiguration network,
                                                               EmitterConfiguration emitter,
                                                               TrackerConfiguration tracker) {
        return createTracker(context, namespace, network, emitter, tracker, null);
    }

    public static synchronized TrackerController createTracker(Context context, String namespace,
                                                               NetworkConfiguration network,
                                                               EmitterConfiguration emitter,
                                                               TrackerConfiguration tracker,
                                                               SubjectConfiguration subject) {
        TrackerController previous = TRACKERS.remove(namespace);
        if (previous != null) {
            previous.close();
        }
        TrackerController controller = new TrackerController(new Tracker(namespace, network, emitter, tracker, subject));
        TRACKERS.put(namespace, controller);
        return controller;
    }

    public static synchronized boolean removeTracker(TrackerController controller) {
        if (controller == null || TRACKERS.get(controller.getNamespace()) != controller) {
            return false;
        }
        TRACKERS.remove(controller.getNamespace());
        controller.close();
        return true;
    }
}
