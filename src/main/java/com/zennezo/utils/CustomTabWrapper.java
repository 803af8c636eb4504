package com.zennezo.utils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Comparator;

/**
 * Several small roles share this class; {@link #kind} tells which one an instance plays. Kind 1
 * receives the activity results registered through an {@link ActivityResultForwardingHelper} and
 * hands them to its host; kind 2 receives permission results for a
 * {@link PermissionForwardingHelper} and hands them to its fragment. Kinds 4 (an activity) and 5
 * (a fragment) are the host of a {@link FileChooserHandler}: its context, loader manager and
 * activity starts.
 */
public final class CustomTabWrapper implements ActivityResultCallback<Object> {

    /**
     * Orders video sources best first: the longer side, then the shorter side, then the total
     * bitrate, then the frame rate, each larger first. The source selectors fall back to the last
     * source in this order, the smallest.
     */
    public static final Comparator<VideoSource> VIDEO_SOURCE_COMPARATOR = (a, b) -> {
        int c = Integer.compare(b.longSide, a.longSide);
        if (c == 0) {
            c = Integer.compare(b.shortSide, a.shortSide);
        }
        if (c == 0) {
            c = Integer.compare(b.totalBitrateKbps, a.totalBitrateKbps);
        }
        return c != 0 ? c : Double.compare(b.frameRate, a.frameRate);
    };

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
            case 2: {
                // Permission results of a PermissionForwardingHelper, in the order the request
                // named the permissions, go to its fragment as grant results.
                PermissionForwardingHelper helper = (PermissionForwardingHelper) target;
                java.util.Map<?, ?> granted = (java.util.Map<?, ?>) result;
                String[] permissions = helper.pendingPermissions != null
                        ? helper.pendingPermissions : granted.keySet().toArray(new String[0]);
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = Boolean.TRUE.equals(granted.get(permissions[i]))
                            ? android.content.pm.PackageManager.PERMISSION_GRANTED
                            : android.content.pm.PackageManager.PERMISSION_DENIED;
                }
                int requestCode = helper.pendingRequestCode;
                helper.pendingRequestCode = -1;
                helper.pendingPermissions = null;
                helper.fragment.onChildPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            default:
                throw new IllegalStateException("No result callback for kind " + kind);
        }
    }

    /** The host's context: the activity itself (kind 4) or the fragment's (kind 5). */
    public android.content.Context getContext() {
        switch (kind) {
            case 4:
                return (android.app.Activity) target;
            case 5:
                return ((androidx.fragment.app.Fragment) target).getContext();
            default:
                throw new IllegalStateException("No host context for kind " + kind);
        }
    }

    /** The host's loader manager, on which the file chooser's copy loader runs. */
    public loader2.LoaderManager2 getLoaderManager() {
        if (kind != 4 && kind != 5) {
            throw new IllegalStateException("No host loader manager for kind " + kind);
        }
        return loader2.LoaderManager.getInstance((androidx.lifecycle.LifecycleOwner) target);
    }

    /**
     * Starts the picker through the host's result forwarding, so that its result comes back to the
     * activity's onResultReceived (kind 4) or the fragment's onChildActivityResult (kind 5).
     */
    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        switch (kind) {
            case 4:
                ((com.zennezo.ui.TrackingBaseActivity) target).dispatchActivityResult(requestCode, intent);
                break;
            case 5:
                ((com.zennezo.ui.fragment.BaseFragment) target).startActivityForResultCompat(intent, requestCode, null);
                break;
            default:
                throw new IllegalStateException("No host to start activities for kind " + kind);
        }
    }
}
