/*
 * Base type for analytics entities: each subclass supplies a data map and a schema URI, and each
 * instance starts with an empty list of further entities.
 */
package analytics.events;

import java.util.ArrayList;
import java.util.Map;

public abstract class SnowplowEntity {
    public SnowplowEntity(){
        this.entities = new ArrayList<>();
    }
    public abstract Map<String, Object> getData();

    public abstract String getSchema();

    public ArrayList<SnowplowEntity> entities;
}
