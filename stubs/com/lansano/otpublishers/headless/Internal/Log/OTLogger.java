// Stand-in for the consent SDK's logger (not served): writes the SDK's log lines to the platform
// log, at the level the caller gives or at the level its shortcut stands for. Only the members the
// app's copy of the SDK calls.
package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

public final class OTLogger {

    private static final String TAG = "OneTrust";

    private OTLogger() {
    }

    /**
     * Logs msg under tag at the given android.util.Log level.
     */
    public static void c(int level, String tag, String msg) {
        Log.println(level, tag, String.valueOf(msg));
    }

    /**
     * The same as c, under the name some callers use.
     */
    public static void log(int level, String tag, String msg) {
        c(level, tag, msg);
    }

    /**
     * A failure the SDK recovers from.
     */
    public static void h(String tag, String msg) {
        c(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        c(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        c(Log.ERROR, tag, msg);
    }

    /**
     * A failure from tag: what failed, then the failure's own message.
     */
    public static void logError(String msg, String detail, String tag) {
        c(Log.ERROR, tag, msg + detail);
    }

    /**
     * Debug output of the SDK's own tag.
     */
    public static void debug(String msg) {
        c(Log.DEBUG, TAG, msg);
    }
}
