package com.zennezo.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Moves values between cursors, content values and JSON, with SQL NULL, JSON null and missing
 * keys treated alike.
 */
public final class ContentJsonUtils {

    /**
     * The column's value, or Long.MIN_VALUE for NULL.
     */
    public static long readLong(@NonNull Cursor cursor, int column) {
        return cursor.isNull(column) ? Long.MIN_VALUE : cursor.getLong(column);
    }

    @Nullable
    public static String readString(@NonNull Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getString(column);
    }

    /**
     * True when the key is present and not JSON null.
     */
    public static boolean hasValue(@NonNull JSONObject json, @NonNull String key) {
        return json.has(key) && !json.isNull(key);
    }

    /**
     * A null value removes the key.
     */
    public static void putJsonString(@NonNull JSONObject json, @NonNull String key, @Nullable String value)
            throws JSONException {
        json.put(key, value);
    }

    /**
     * An empty or null value is replaced by the default.
     */
    public static void putJsonStringOrDefault(@NonNull JSONObject json, @NonNull String key,
                                              @Nullable String value, @Nullable String defaultValue)
            throws JSONException {
        json.put(key, TextUtils.isEmpty(value) ? defaultValue : value);
    }

    public static void putLongValue(@NonNull ContentValues values, @NonNull String key, long value) {
        values.put(key, value);
    }

    /**
     * A null value is stored as NULL.
     */
    public static void putStringValue(@NonNull ContentValues values, @NonNull String key, @Nullable String value) {
        values.put(key, value);
    }

    /**
     * The next string of the reader, or the default when the next value is JSON null.
     */
    @Nullable
    public static String nextStringOrDefault(@NonNull JsonReader reader, @Nullable String defaultValue)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return defaultValue;
        }
        return reader.nextString();
    }
}
