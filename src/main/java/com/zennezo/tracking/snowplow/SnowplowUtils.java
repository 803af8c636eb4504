/*
 * Formatting helpers that turn epoch milliseconds and gender codes into the strings sent with
 * tracking data.
 */
package com.zennezo.tracking.snowplow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SnowplowUtils {
    /**
     * SimpleDateFormat is not thread-safe, so both date methods below are synchronized on the
     * class; Locale.US fixes digits and separators.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    public static final SimpleDateFormat justDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Nullable
    public static synchronized String formatDate(long timeMillis) {
        // Long.MIN_VALUE marks a missing time and yields null.
        return timeMillis != Long.MIN_VALUE ? dateTimeFormat.format(new Date(timeMillis)) : null;
    }

    @Nullable
    public static synchronized String formatJustDate(long timeMillis) {
        return timeMillis != Long.MIN_VALUE ? justDateFormat.format(new Date(timeMillis)) : null;
    }

    @NonNull
    public static String formatGender(@Nullable String genderValue) {
        if (genderValue == null) {
            return "Unknown";
        }
        // Matching is case sensitive, so "M" or "F" falls to Unknown.
        switch (genderValue) {
            case "m":
                return "Male";
            case "f":
                return "Female";
            case "unknown":
            default:
                return "Unknown";
        }
    }
}
