/*
 * Supplies an analytics entity for an application-background event: a fixed schema URI plus a data
 * map that holds at most one entry, the background index.
 */
package analytics.events;

import java.util.HashMap;
import java.util.Map;

public final class BackgroundContext extends SnowplowEntity {
    @Override
    public Map<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();
        Number backgroundIndex = this.backgroundIndex;
        // A null index leaves the map empty instead of storing a null value, so callers get an
        // empty map when no index was set.
        if (backgroundIndex != null) {
            data.put("backgroundIndex", backgroundIndex.intValue());
        }

        return data;
    }

    @Override
    public String getSchema() {
        return "iglu:com.snowplowanalytics.snowplow/application_background/jsonschema/1-0-0";
    }

    public Integer backgroundIndex;

}
