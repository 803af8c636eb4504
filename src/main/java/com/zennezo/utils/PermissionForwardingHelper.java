/*
 * Holds the state of a permission request made for a BaseFragment: the pending request code and
 * permissions, an AnalyticsEventSupplier listener, an ActivityResultLauncher and a
 * CustomTabWrapper callback built with this helper.
 */
package com.zennezo.utils;

import androidx.activity.result.ActivityResultLauncher;

import com.zennezo.ui.fragment.AnalyticsEventSupplier;
import com.zennezo.ui.fragment.BaseFragment;

public final class PermissionForwardingHelper {

    public final String tag;

    /**
     * Keys prefixed with this class's full name, so they don't clash with keys that carry other
     * prefixes in the same Bundle.
     */
    public static final String PENDING_REQUEST_CODE_KEY =
            PermissionForwardingHelper.class.getName().concat(".PENDING_REQUEST_CODE");
    public static final String PENDING_PERMISSIONS_KEY =
            PermissionForwardingHelper.class.getName().concat(".PENDING_PERMISSIONS");

    public final BaseFragment fragment;
    public final AnalyticsEventSupplier permissionListener;
    /**
     * Starts at -1 until a request code is stored.
     */
    public int pendingRequestCode = -1;
    public String[] pendingPermissions;
    public final CustomTabWrapper resultCallback;
    /**
     * Null until it is assigned; this class never sets it.
     */
    public ActivityResultLauncher<Object> launcher;

    public PermissionForwardingHelper(String tag, BaseFragment fragment,
                                      AnalyticsEventSupplier permissionListener) {
        // The given tag is prefixed, so "camera" gives "PermissionForwardingHelper_camera".
        this.tag = "PermissionForwardingHelper_".concat(tag);
        this.fragment = fragment;
        this.permissionListener = permissionListener;
        this.resultCallback = new CustomTabWrapper(this, 2);
    }
}
