/*
 * Only setData(TrackerPayload) exists in this stub; the real class also takes other kinds of data.
 */
package com.snowplowanalytics.snowplow.payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Stand-in for the Snowplow tracker: data under an Iglu schema, {"schema":...,"data":{...}}. */
public class SelfDescribingJson {
    private final String schema;
    private Map<String, Object> data;

    public SelfDescribingJson(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    public SelfDescribingJson setData(TrackerPayload payload) {
        this.data = payload == null ? null : payload.getMap();
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("schema", schema);
            json.put("data", data == null ? new JSONObject() : new JSONObject(data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
