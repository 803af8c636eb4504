/*
 * Analytics event for a fixed lifecycle schema whose single property, isVisible, records whether
 * the app is visible; the map goes to the base event at construction.
 */
package app.tracking3;

import app.events.EventData;

import java.util.HashMap;

public final class ApplicationLifecycleEvent extends EventData {
    public final HashMap properties = new HashMap();

    // Constructors
    public ApplicationLifecycleEvent(final boolean isVisible) {
        super("iglu:com.snowplowanalytics.mobile/application_lifecycle/jsonschema/1-0-0");
        properties.put("isVisible", isVisible);
        setProperties(properties);
    }

}
