/*
 * Supplies an analytics entity for a screen-end event that carries no data fields, only its fixed
 * schema URI.
 */
package analytics.events;

import java.util.HashMap;
import java.util.Map;

public final class ScreenEndContext extends SnowplowEntity {
    @Override
    public Map<String, Object> getData() {
        // A new empty mutable map is built on every call, so callers may add to it without
        // affecting later calls.
        return new HashMap<>();
    }

    @Override
    public String getSchema() {
        return "iglu:com.snowplowanalytics.mobile/screen_end/jsonschema/1-0-0";
    }
}
