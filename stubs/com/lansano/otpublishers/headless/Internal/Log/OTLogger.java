package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

/**
 * Stand-in for the consent SDK's logger (the SDK is outside code under a changed name, not served):
 * writes to the platform log, every line under the SDK's tag with the caller's tag in front.
 * Levels are android.util.Log's (3 debug, 4 info, 5 warn, 6 error).
 */
public final class OTLogger {

    private static final String TAG = "OTPublishersHeadlessSDK";

    private OTLogger() {
    }

    /** Logs {@code message} from {@code tag} at {@code level}. */
    public static void c(int level, String tag, String message) {
        Log.println(level, TAG, tag + ": " + message);
    }

    /** The same as {@link #c}. */
    public static void log(int level, String tag, String message) {
        c(level, tag, message);
    }

    /** An error from {@code tag}. */
    public static void h(String tag, String message) {
        c(Log.ERROR, tag, message);
    }

    /** The same as {@link #h}. */
    public static void error(String tag, String message) {
        h(tag, message);
    }

    /** The same as {@link #h}. */
    public static void logError(String tag, String message) {
        h(tag, message);
    }

    /** An error from {@code tag}: what failed, and the failure's own message. */
    public static void logError(String message, String detail, String tag) {
        h(tag, message + detail);
    }

    /** A debug line from the SDK itself. */
    public static void debug(String message) {
        c(Log.DEBUG, TAG, message);
    }
}
