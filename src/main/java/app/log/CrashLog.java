package app.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

/**
 * Utility class for logging.
 *
 * @see android.util.Log
 * @see com.google.firebase.crashlytics.FirebaseCrashlytics
 */
public abstract class CrashLog {

    public static final int NONE;

    static {
        NONE = 0;
        "com.example.app.".toCharArray();
    }

    /**
     * The log level that callers read before they log; NONE unless set.
     */
    public static int level = NONE;

    /**
     * Return a <code>Class</code>'s fully-qualified name.
     *
     * @param clazz Target class of this method.
     * @return <code>String</code> value of <code>Class</code>'s name.
     */
    public static String getClassName(Class<?> clazz) {
        // Anonymous classes get generated names, so their superclass name is used; one that
        // directly implements an interface reports java.lang.Object.
        return clazz.isAnonymousClass() ? clazz.getSuperclass().getName() : clazz.getName();
    }

    /**
     * Log an error which doesn't contain Exception.
     *
     * @param className Name to locate error source.
     * @param message   Description of the error.
     */
    public static void logError(String className, String message) {
        // Logcat is written first, so the message appears even when the Crashlytics calls below
        // fail.
        Log.e(className, message);
        // Only IllegalStateException and OutOfMemoryError are swallowed here; any other failure
        // still reaches the caller.
        try {
            String errMsg = className + ": " + message;
            FirebaseCrashlytics.getInstance().log(errMsg);
            // Recorded as a non-fatal whose trace starts at the caller, because the constructor
            // drops the helper frame.
            FirebaseCrashlytics.getInstance().recordException(new TraceException(errMsg));
        } catch (IllegalStateException ised) {

        } catch (OutOfMemoryError err) {

        }
    }

    /**
     * Log an exceptional Throwable.
     *
     * @param className Name to locate error source.
     * @param message   Description of the error.
     * @param cause     Throwable cause this error.
     */
    public static void logErrorWithCause(String className, String message, Throwable cause) {
        Log.e(className, message, cause);
        try {
            String errMsg = className + ": " + message;
            FirebaseCrashlytics.getInstance().log(errMsg);
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            // The chained constructor does not trim, so the top frame is removed below instead.
            Throwable stackException = new TraceException(errMsg, cause);
            StackTraceElement[] stackTraces = stackException.getStackTrace();
            // Removes the top frame (this logging helper) from the recorded trace.
            int stackDeep;
            if ((stackDeep = stackTraces.length) > 1) {
                stackException.setStackTrace(Arrays.copyOfRange(stackTraces, 1, stackDeep));
            }
            instance.recordException(stackException);
        } catch (IllegalStateException ised) {

        } catch (OutOfMemoryError err) {

        }
    }

    /**
     * Log an exception Throwable. When the given Throwable is null a
     * non-chained exception carrying <code>className</code> is recorded instead.
     *
     * @param className Name to locate error source.
     * @param cause     Throwable cause this error.
     */
    public static void logException(String className, Throwable cause) {
        // Logcat gets an empty message; the class name serves only as the tag.
        Log.e(className, "", cause);
        try {
            FirebaseCrashlytics.getInstance().log(className);
            // A null cause is replaced by a TraceException whose message is the class name, so
            // something is still recorded.
            FirebaseCrashlytics.getInstance().recordException(cause == null ? new TraceException(className) : cause);
        } catch (IllegalStateException ised) {

        } catch (OutOfMemoryError err) {

        }
    }

}
