/*
 * Shared helpers for moving values between JSON, ContentValues and Cursors. The put methods write
 * a column only when the value passes a test: non-null, non-empty, positive or a valid date. Some
 * overloads write a fallback value instead. The read methods return a default when a cursor column
 * or a JSON token is null. Long.MIN_VALUE marks a missing date. Each JsonReader helper consumes
 * exactly one value, including a null one, so a caller can loop over an object's names and call
 * one helper per name without the reader drifting.
 */
package com.zennezo.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentUtils {

    /**
     * org.json's put with a null value removes the key, so skipping null leaves any existing
     * mapping untouched instead.
     */
    public static void putNonNull(@NonNull JSONObject object, @NonNull String column, @Nullable Object value) throws JSONException {
        if (value != null) {
            object.put(column, value);
        }
    }

    public static void putNonNull(@NonNull ContentValues values, @NonNull String column, @Nullable String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * A null or empty string is skipped, so the column is left absent.
     */
    public static void putNonEmpty(@NonNull JSONObject object, @NonNull String column, @Nullable String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            object.put(column, value);
        }
    }

    public static void putNonEmpty(@NonNull ContentValues values, String column, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }

    public static void putPositive(@NonNull JSONObject object, @NonNull String column, long value) throws JSONException {
        if (value > 0) {
            object.put(column, value);
        }
    }

    /**
     * The column is always written: a value of 0 or below writes defValue, and a null defValue
     * removes the key through org.json's put.
     */
    public static void putPositive(@NonNull JSONObject object, @NonNull String column, long value, @Nullable Object defValue) throws JSONException {
        object.put(column, value > 0 ? value : defValue);
    }

    public static void putPositive(@NonNull JSONObject object, @NonNull String column, int value) throws JSONException {
        if (value > 0) {
            object.put(column, value);
        }
    }

    public static void putPositive(@NonNull ContentValues values, @NonNull String column, long value) {
        if (value > 0) {
            values.put(column, value);
        }
    }

    public static void putPositive(@NonNull ContentValues values, @NonNull String column, int value) {
        if (value > 0) {
            values.put(column, value);
        }
    }

    /**
     * Despite the annotation, a null value is handled here too and falls back to defValue.
     */
    public static void putNonEmpty(@NonNull JSONObject object, @NonNull String column, @NonNull String value, @NonNull Object defValue) throws JSONException {
        object.put(column, TextUtils.isEmpty(value) ? defValue : value);
    }

    /**
     * Long.MIN_VALUE means "no date" and leaves the column absent; other values are taken as epoch
     * milliseconds by the formatter.
     */
    public static void putValidDate(@NonNull JSONObject object, @NonNull String column, long value, @NonNull SimpleDateFormat df) throws JSONException {
        if (value != Long.MIN_VALUE) {
            object.put(column, df.format(value));
        }
    }

    /**
     * The column is always written: the raw millis with true, or invalidValue with false when
     * value is the Long.MIN_VALUE marker.
     */
    public static boolean optLongValidDate(@NonNull JSONObject object, @NonNull String column, long value, long invalidValue) throws JSONException {
        if (value != Long.MIN_VALUE) {
            object.put(column, value);
            return true;
        } else {
            object.put(column, invalidValue);
            return false;
        }
    }

    /**
     * isNull is checked first because getInt on a NULL column would return 0, hiding the
     * difference between 0 and missing.
     */
    public static int getIntOpt(@NonNull Cursor cursor, int column, int defValue) {
        return !cursor.isNull(column) ? cursor.getInt(column) : defValue;
    }

    public static long getLongOpt(@NonNull Cursor cursor, int column, long defValue) {
        return !cursor.isNull(column) ? cursor.getLong(column) : defValue;
    }

    @Nullable
    public static String getStringOpt(@NonNull Cursor cursor, int column, @Nullable String defValue) {
        return !cursor.isNull(column) ? cursor.getString(column) : defValue;
    }

    public static boolean containsNonNull(@NonNull JSONObject object, @NonNull String column) {
        return object.has(column) && !object.isNull(column);
    }

    /**
     * Null and empty strings both fall back to defValue.
     */
    @Nullable
    public static String optString(@Nullable String str, @Nullable String defValue) {
        return TextUtils.isEmpty(str) ? defValue : str;
    }

    @Nullable
    public static String optString(@NonNull JsonReader in, @Nullable String defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            // An empty string is consumed and then replaced by defValue; nextString also accepts a
            // numeric token and returns its text.
            String v = in.nextString();
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        } else {
            // A null token must still be consumed, or the next read would fail or land on the
            // wrong value.
            in.skipValue();
        }
        return defValue;
    }

    @Nullable
    public static Boolean optBoolean(@NonNull JsonReader in, @Nullable Boolean defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            return in.nextBoolean();
        } else {
            in.skipValue();
            return defValue;
        }
    }

    public static boolean optBoolean(@NonNull JsonReader in, boolean defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            return in.nextBoolean();
        } else {
            in.skipValue();
            return defValue;
        }
    }

    /**
     * Matching ignores case, so "TRUE" gives true; any other string such as "yes" is consumed and
     * yields defValue.
     */
    public static boolean optBooleanFromString(@NonNull JsonReader in, boolean defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            String v = in.nextString();
            if ("true".equalsIgnoreCase(v)) {
                return true;
            } else if ("false".equalsIgnoreCase(v)) {
                return false;
            }
        } else {
            in.skipValue();
        }
        return defValue;
    }

    public static int optInt(@NonNull JsonReader in, int defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            // nextInt also accepts a quoted number such as "12"; a value that does not fit an int
            // throws NumberFormatException.
            return in.nextInt();
        } else {
            in.skipValue();
            return defValue;
        }
    }

    public static long optLong(@NonNull JsonReader in, long defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            return in.nextLong();
        } else {
            in.skipValue();
            return defValue;
        }
    }

    public static double optDouble(@NonNull JsonReader in, double defValue) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            return in.nextDouble();
        } else {
            in.skipValue();
            return defValue;
        }
    }
}
