/*
 * Supplies an analytics entity for an application-foreground event: a fixed schema URI plus a data
 * map that holds at most one entry, the foreground index.
 */
package analytics.events;

import java.util.HashMap;
import java.util.Map;

public final class ForegroundContext extends SnowplowEntity {
    @Override
    public Map<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();
        Number foregroundIndex = this.foregroundIndex;
        // A null index leaves the map empty instead of storing a null value, so callers get an
        // empty map when no index was set.
        if (foregroundIndex != null) {
            data.put("foregroundIndex", foregroundIndex.intValue());
        }

        return data;
    }

    @Override
    public String getSchema() {
        return "iglu:com.snowplowanalytics.snowplow/application_foreground/jsonschema/1-0-0";
    }

    public Integer foregroundIndex;

}
