/*
 * Tracker action that clicks the activity's stored actionView again, if one is set, such as the
 * done button TrackerGestureHandler intercepted; it carries no parcel data.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class PerformClickAction extends TrackerAction {
    public static final Parcelable.Creator<PerformClickAction> CREATOR =
            new TypedParcelableCreator(7);

    @Override
    public final void onApply(Object o) {
        final View actionView = ((TrackerActivity) o).actionView;
        if (actionView != null) {
            actionView.performClick();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
