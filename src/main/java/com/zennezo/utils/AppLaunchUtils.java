/*
 * Keeps the current and previous launch times in the given preferences, shifting the stored time
 * to the previous slot on each recorded launch.
 */
package com.zennezo.utils;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class AppLaunchUtils {

    public static final long INVALID_DATE = -1;

    private static final String AL_TIMESTAMP = "al_timestamp";
    private static final String AL_PREV_TIMESTAMP = "al_prev_timestamp";

    public static void appLaunched(@NonNull SharedPreferences defaultPrefs) {
        long prevIndex = defaultPrefs.getLong(AL_TIMESTAMP, INVALID_DATE);
        final long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putLong(AL_TIMESTAMP, now);
        // On the first launch there is no earlier time, so the previous timestamp stays unset and
        // reads as INVALID_DATE.
        if (prevIndex != INVALID_DATE) {
            editor.putLong(AL_PREV_TIMESTAMP, prevIndex);
        }
        // apply writes to disk asynchronously, but the in-memory preferences already return the
        // new values.
        editor.apply();
    }

    public static long getLaunchTimestamp(@NonNull SharedPreferences defaultPrefs) {
        return defaultPrefs.getLong(AL_TIMESTAMP, INVALID_DATE);
    }

    public static long getPrevLaunchTimestamp(@NonNull SharedPreferences defaultPrefs) {
        return defaultPrefs.getLong(AL_PREV_TIMESTAMP, INVALID_DATE);
    }
}
