package com.zennezo.utils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Several small roles share this class; {@link #kind} tells which one an instance plays. Kind 1
 * receives the activity results registered through an {@link ActivityResultForwardingHelper} and
 * hands them to its host.
 */
public final class CustomTabWrapper implements ActivityResultCallback<Object> {

    public final int kind;
    public final Object target;

    public CustomTabWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 1: {
                ActivityResultForwardingHelper helper = (ActivityResultForwardingHelper) target;
                ActivityResult activityResult = (ActivityResult) result;
                // The pending code is released before forwarding, so the host may start the next
                // request while handling this result.
                int requestCode = helper.pendingRequestCode;
                helper.pendingRequestCode = -1;
                helper.host.forwardActivityResult(requestCode, activityResult.getResultCode(),
                        activityResult.getData());
                break;
            }
            default:
                throw new IllegalStateException("No result callback for kind " + kind);
        }
    }
}
