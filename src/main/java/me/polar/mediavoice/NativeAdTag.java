/*
 * Builds an ad tag by searching HTML text for an embedded JSON object whose "creative" and "track"
 * members are both objects, then passes those two objects to the creative and tracking
 * constructors. extractJson tries start positions at each '{' and findJsonObject tries end
 * positions at each '}', so an object surrounded by other markup can still be found. When nothing
 * qualifies, the null result reaches the private constructor, which throws
 * IllegalArgumentException.
 */
package me.polar.mediavoice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdTag implements Serializable {
    private static final long serialVersionUID = 1L;

    final NativeAdCreative mCreative;
    final NativeAdTracking mTracking;

    /**
     * @throws IllegalArgumentException if unsuccessful to parse JSON from HTML text
     * @throws IllegalArgumentException if JSON fields are missing or of wrong types
     */
    NativeAdTag(String html) {
        // A string shorter than 7 characters yields no candidate, so it ends in the "json is null"
        // exception below.
        this(extractJson(html));
    }

    NativeAdTag(NativeAdTag other) {

        //noinspection ConstantConditions
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        // Each part is rebuilt through its own copy constructor rather than shared with other.
        mCreative = new NativeAdCreative(other.mCreative);
        mTracking = new NativeAdTracking(other.mTracking);
    }

    private NativeAdTag(JSONObject json) {

        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }

        try {
            mCreative = new NativeAdCreative(json.getJSONObject("creative"));
            mTracking = new NativeAdTracking(json.getJSONObject("track"));
        }
        catch (JSONException e) {
            // getJSONObject throws when a key is missing or is not an object, and wrapping keeps
            // the single IllegalArgumentException contract of the HTML constructor.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return JSON object or null if unsuccessful
     */
    private static JSONObject extractJson(String str) {
        JSONObject json = null;

        while (str.length() >= 7) {
            // The first attempt uses the string as given, even when it does not start with '{'.
            json = findJsonObject(str);
            if (json != null) {
                break;
            }
            // Dropping the first character before searching moves the start to the following '{'.
            // For "ab{cd{efgh" the candidates are the whole string and "{cd{efgh", and the next
            // one, "{efgh", is under 7 characters, so the loop ends with null.
            String s = str.substring(1);
            int i = s.indexOf('{');
            if (i == -1) {
                return null;
            }
            str = s.substring(i);
        }
        return json;
    }

    /**
     * @return JSONObject or null
     */
    private static JSONObject findJsonObject(String str) {
        JSONObject json = null;
        while (str.length() >= 7) {
            JSONObject result = null;

            // Try to parse JSON
            try {
                result = new JSONObject(str);
            }
            catch (JSONException e) {
                // Not parseable; result stays null
            }

            // If succeeded and has creative and track fields, break
            if (result != null) {
                // A parse that succeeds but lacks either object member counts as a failure.
                if (null != result.optJSONObject("creative") &&
                    null != result.optJSONObject("track"))
                {
                    json = result;
                    break;
                }
            }

            // The candidate is cut right after the first '}' left, not the last one. So "{a}{b}}"
            // becomes "{a}", which is too short to try.
            String s = str.substring(0, str.length() - 1);
            int i = s.indexOf('}');
            if (i == -1) {
                return null;
            }
            str = s.substring(0, i + 1);
        }
        return json;
    }

    @Override
    public final String toString() {
        return "Creative: " + mCreative + "\tTracking: " + mTracking;
    }
}
