/*
 * formatToJson and formatFromJson form a round trip over the same keys: the five int fields are
 * always written and read back with optInt, and the label key appears only when a label is set. A
 * failure while writing surfaces as IllegalStateException, and malformed text on reading surfaces
 * as BadParcelableException.
 */
package app.json;

import android.os.BadParcelableException;

import org.json.JSONException;
import org.json.JSONObject;

import app.stats.FormatBuilder;
import app.stats.VideoFormat;

/**
 * A video format as JSON, the way it is parcelled: its numbers, and its label when it has one.
 */
public final class JsonConverter {

    private JsonConverter() {
    }

    public static JSONObject formatToJson(VideoFormat format) {
        JSONObject json = new JSONObject();
        try {
            json.put("bitrate", format.bitrate)
                    .put("height", format.height)
                    .put("trackIndex", format.trackIndex)
                    .put("groupIndex", format.groupIndex)
                    .put("codecIndex", format.codecIndex);
            // Leaving the key out for a null label is what lets formatFromJson's null fallback
            // bring the null back.
            if (format.label != null) {
                json.put("label", format.label);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * The format that formatToJson wrote; a missing number stays -1, a missing label null.
     */
    public static VideoFormat formatFromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            FormatBuilder builder = new FormatBuilder();
            // A key whose value is neither a number nor a numeric string also falls back to -1,
            // since optInt converts only those.
            builder.bitrate = json.optInt("bitrate", -1);
            builder.height = json.optInt("height", -1);
            builder.trackIndex = json.optInt("trackIndex", -1);
            builder.groupIndex = json.optInt("groupIndex", -1);
            builder.codecIndex = json.optInt("codecIndex", -1);
            builder.label = json.optString("label", null);
            return new VideoFormat(builder);
        } catch (JSONException e) {
            throw new BadParcelableException(e);
        }
    }
}
