package com.zennezo.tracking;

import android.os.Parcelable;

/**
 * Parcelable, so an action can travel inside a Bundle or Intent. describeContents returns 0
 * because no file descriptors are written.
 */
public abstract class TrackingAction implements Parcelable {
    /**
     * Executes tracking operation that is defined for this action.
     * @param trackingManager used to run tracking operation.
     */
    public abstract void execute(TrackingManager2 trackingManager);

    @Override
    public int describeContents() {
        return 0;
    }
}
