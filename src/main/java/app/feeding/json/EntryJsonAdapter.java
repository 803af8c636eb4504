/*
 * Turns a JSON object string into an entry by a fixed sequence: createTarget builds an empty
 * entry, readField consumes each known key, and isComplete decides whether the result is kept;
 * writeTo and putMetric are the output side left to subclasses.
 */
package app.feeding.json;

import android.text.TextUtils;
import android.util.JsonReader;

import app.activity.Activity2;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

abstract public class EntryJsonAdapter {
    
    public final Activity2 fromJson(String s) throws IOException {
        Activity2 result = null;
        // Null or empty input returns null without creating a target.
        if (!TextUtils.isEmpty(s)) {
            result = createTarget();
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(s));
                reader.beginObject();
                while (reader.hasNext()) {
                    if (!readField(reader, reader.nextName(), result)) {
                        // Unknown keys are skipped so the reader stays positioned on the next
                        // name.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                if (!isComplete(result)) {
                    result = null;
                }
            } finally {
                // Runs on success and when malformed JSON throws, so the reader is closed before
                // the IOException propagates.
                CommonUtils.closeQuietly(reader);
            }
        }
        return result;
    }
    
    abstract public Activity2 createTarget();
    abstract public boolean readField(JsonReader reader, String name, Activity2 target) throws IOException;
    abstract public boolean isComplete(Activity2 o);
    abstract public void writeTo(JSONObject json, Activity2 o);
    abstract public void putMetric(int metric, String value, JSONObject target);
}
