/*
 * Holds an ad's click and impression tracking arrays, each defaulting to empty when the JSON lacks
 * it. readObject and writeObject carry both arrays as JSON text, click first and then impression,
 * and must stay in that order.
 */
package me.polar.mediavoice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdTracking implements Serializable {
    private static final long serialVersionUID = 1L;

    JSONArray mClick;
    JSONArray mImpression;


    NativeAdTracking(NativeAdTracking other) {

        //noinspection ConstantConditions
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        try {
            // Round-tripping through JSON text means later changes to other's arrays do not reach
            // this copy.
            mClick = new JSONArray(other.mClick.toString());
            mImpression = new JSONArray(other.mImpression.toString());
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    NativeAdTracking(JSONObject json) {

        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }

        // Get click URLs
        mClick = json.optJSONArray("click");
        // optJSONArray returns null for a missing key or a non-array value, and the empty default
        // keeps both fields non-null for copying, serialization and toString.
        if (mClick == null) {
            mClick = new JSONArray();
        }

        // Get impression URLs
        mImpression = json.optJSONArray("impression");
        if (mImpression == null) {
            mImpression = new JSONArray();
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        try {
            mClick = new JSONArray((String) in.readObject());
            mImpression = new JSONArray((String) in.readObject());
        }
        catch (JSONException e) {
            // A stored string that is not valid JSON reaches the deserializing caller as an
            // IOException.
            throw new IOException(e);
        }
    }

    /**
     * There is no defaultWriteObject call, so the stream holds only these two strings.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(mClick.toString());
        out.writeObject(mImpression.toString());
    }

    @Override
    public final String toString() {
        return "Click: " + mClick + "\tImpression: " + mImpression;
    }
}
