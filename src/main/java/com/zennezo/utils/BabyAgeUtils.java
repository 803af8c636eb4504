/*
 * Counts app launches in the default shared preferences in two steps. trackAppLaunch clears a
 * consumed flag, and consumeAppLaunch then adds one to the counter and sets the flag again.
 * Repeated consume calls between two track calls therefore add only one launch.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

public final class BabyAgeUtils {
    private static final String APP_LAUNCHES = "bas_app_launches";
    private static final String IS_LAUNCH_CONSUMED = "bas_is_launch_consumed";

    public static int getAppLaunchesCount(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1, the same value the first consumeAppLaunch writes (0 + 1).
        return preferences.getInt(APP_LAUNCHES, 1);
    }

    public static void trackAppLaunch(@NonNull SharedPreferences preferences) {
        preferences.edit().putBoolean(IS_LAUNCH_CONSUMED, false).apply();
    }

    public static void consumeAppLaunch(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true, so nothing is counted until trackAppLaunch has written false
        // into these same default preferences.
        if (!preferences.getBoolean(IS_LAUNCH_CONSUMED, true)) {
            int launches = preferences.getInt(APP_LAUNCHES, 0);
            preferences.edit()
                    .putInt(APP_LAUNCHES, launches + 1)
                    .putBoolean(IS_LAUNCH_CONSUMED, true)
                    .apply();

        }
    }
}
