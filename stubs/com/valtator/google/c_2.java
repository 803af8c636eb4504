// Stand-in for a renamed helper class of the consent SDK (not served): its two logging shortcuts,
// which write what failed and the failure's own message to the platform log at the caller's level,
// its small-map builders and its preference writers.
// Only the members the app's code calls that have a stand-in so far.
package com.valtator.google;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public final class c_2 {

    private c_2() {
    }

    /**
     * Logs msg followed by the message of e under tag at the given android.util.Log level.
     */
    public static void w(String msg, Throwable e, int level, String tag) {
        Log.println(level, tag, msg + e.getMessage());
    }

    /**
     * The same as w, under the name other callers use.
     */
    public static void u(String msg, Throwable e, int level, String tag) {
        w(msg, e, level, tag);
    }

    /** A new mutable map holding key -> value; callers add further entries to it. */
    public static HashMap<String, Object> m(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** A new mutable map holding key1 -> value1 and key2 -> value2. */
    public static HashMap<String, Object> n(String key1, Object value1, String key2, Object value2) {
        HashMap<String, Object> map = m(key1, value1);
        map.put(key2, value2);
        return map;
    }

    /** Writes one boolean preference (applied in the background). */
    public static void s(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Writes one int preference (applied in the background). */
    public static void r(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
