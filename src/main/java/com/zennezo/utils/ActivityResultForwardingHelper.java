/*
 * Tracks one pending request code for a result-forwarding host, built from a tag-specific log tag,
 * an ActivityResultCaller and a ResultForwarder. beginRequest is the gate: it claims the slot only
 * while pendingRequestCode is -1.
 */
package com.zennezo.utils;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;

import app.log.CrashLog;
import com.zennezo.ui.ResultForwarder;

public final class ActivityResultForwardingHelper {
    public static final String PENDING_REQUEST_CODE_KEY =
            "com.zennezo.utils.ActivityResultForwardingHelper".concat(".PENDING_REQUEST_CODE");

    public final CustomTabWrapper resultCallback;
    public final String logTag;
    public final ActivityResultCaller caller;
    public final ResultForwarder host;

    public ActivityResultLauncher<Object> launcher;
    /**
     * -1 means no request is pending.
     */
    public int pendingRequestCode = -1;

    public ActivityResultForwardingHelper(String tag, ActivityResultCaller caller, ResultForwarder host) {
        // Tag "photo" gives the log tag "ActivityResultForwardingHelper_photo".
        this.logTag = "ActivityResultForwardingHelper_".concat(tag);
        this.caller = caller;
        this.host = host;
        this.resultCallback = new CustomTabWrapper(this, 1);
    }

    /**
     * Records the code and returns true only when nothing is pending. Otherwise returns false; a
     * different code is also logged (pending 3, new 5 logs "Queue=3, new=5"), while a repeat of
     * the same code is refused silently.
     */
    public boolean beginRequest(int code) {
        if (pendingRequestCode != -1) {
            if (pendingRequestCode != code) {
                String message = "Multiple different requests detected. Queue=" +
                        pendingRequestCode + ", new=" + code;
                CrashLog.logError(logTag, message);
            }
            return false;
        }
        pendingRequestCode = code;
        return true;
    }
}
