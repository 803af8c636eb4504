package com.zennezo.utils.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.CrashLog;

/**
 * Utility class for logging: logcat, and Crashlytics for the errors that should be reported.
 *
 * @see android.util.Log
 * @see CrashLog
 */
public final class Log {

    /**
     * Tag for a class, the way {@link CrashLog#getClassName(Class)} names it.
     */
    @NonNull
    public static String buildLogTag(@NonNull Class<?> clazz) {
        return CrashLog.getClassName(clazz);
    }

    public static void d(@Nullable String tag, @Nullable String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(@Nullable String tag, @Nullable String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(@Nullable String tag, @Nullable String msg, @Nullable Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Logs the error and reports it to Crashlytics.
     */
    public static void crashlytics(@NonNull String tag, @Nullable String msg) {
        CrashLog.logError(tag, msg);
    }

    public static void crashlytics(@NonNull String tag, @Nullable String msg, @Nullable Throwable t) {
        CrashLog.logErrorWithCause(tag, msg, t);
    }

    public static void crashlytics(@NonNull String tag, @Nullable Throwable t) {
        CrashLog.logException(tag, t);
    }

    @NonNull
    public static String getStackTraceString(@Nullable Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }
}
