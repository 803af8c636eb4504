package app.log;

import java.util.Arrays;

/**
 * Checked exception used only to carry a message and a trace to Crashlytics; it is never thrown by
 * the code here.
 */
public final class TraceException extends Exception {

    /**
     * Create a non-chained TraceException with given <code>message</code>.
     *
     * @param message Exception message.
     */
    public TraceException(String message) {
        super(message);
        StackTraceElement[] stackTraces = getStackTrace();
        // Removes the top frame (the logging helper that created this exception) from the recorded trace.
        int stackDeep;
        // A trace with one frame or none is kept as it is, so the recorded trace is never emptied.
        if ((stackDeep = stackTraces.length) > 1) {
            setStackTrace(Arrays.copyOfRange(stackTraces, 1, stackDeep));
        }

    }

    /**
     * Create a chained TraceException with given <code>message</code> and
     * <code>cause</code>.
     *
     * @param message Exception message.
     * @param cause   Cause of current error state.
     */
    public TraceException(String message, Throwable cause) {
        // This constructor keeps the full trace; logErrorWithCause trims it afterwards.
        super(message, cause);
    }
}
