/*
 * Wraps android.util.Log so that debug output depends on a one-time loggability check plus
 * logLevel, while errors depend on logLevel alone.
 */
package app.ads;

import android.util.Log;

import helpers.IntValueHelper;

public abstract class DebugLog {
    public static int logLevel = 5;
    public static boolean loggable;

    static {
        // Any Throwable from the check leaves loggable false, so debug then prints nothing.
        try {
            loggable = Log.isLoggable("test", Log.ASSERT);
        } catch (Throwable t) {
            loggable = false;
        }
    }

    public static void debug(String tag, String msg) {
        if (loggable) {
            int level = logLevel;
            if (IntValueHelper.ordinal(level) <= 2 && level != 8) {
                Log.d(tag, msg);
            }
        }
    }
    public static void error(String tag, String msg) {
        if (IntValueHelper.ordinal(logLevel) != 7) {
            Log.e(tag, msg);
        }
    }
}
