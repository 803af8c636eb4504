/*
 * Holds the creative instance string read from a creative JSON object; MVAPixel sends it as the c
 * parameter.
 */
package me.polar.mediavoice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdCreative implements Serializable {
    final String mInstance;
    private static final long serialVersionUID = 1;

    /**
     * A null object raises IllegalArgumentException, and a JSONException from reading "instance"
     * is wrapped in one.
     */
    NativeAdCreative(final JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        try {
            mInstance = JsonUtils.getString(json, "instance");
        } catch (final JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    NativeAdCreative(final NativeAdCreative other) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        mInstance = other.mInstance;
    }

    public final String toString() {
        return "Instance: " + mInstance;
    }
}
