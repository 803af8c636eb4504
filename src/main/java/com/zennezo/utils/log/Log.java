package com.zennezo.utils.log;

import app.log.CrashLog;

/**
 * The app's log: debug and error lines go to logcat, crashlytics lines also to the crash reports
 * (through {@link CrashLog}).
 */
public final class Log {

    /** Logcat drops tags longer than this on older releases. */
    private static final int MAX_TAG_LENGTH = 23;

    private Log() {
    }

    /**
     * The class's simple name, cut to the length that logcat accepts.
     */
    public static String buildLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        if (tag.isEmpty()) {
            tag = CrashLog.getClassName(cls);
            tag = tag.substring(tag.lastIndexOf('.') + 1);
        }
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable tr) {
        android.util.Log.d(tag, message, tr);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }

    public static void crashlytics(String tag, String message) {
        CrashLog.logError(tag, message);
    }

    public static void crashlytics(String tag, String message, Throwable tr) {
        CrashLog.logErrorWithCause(tag, message, tr);
    }

    public static void crashlytics(String tag, Throwable tr) {
        CrashLog.logException(tag, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
