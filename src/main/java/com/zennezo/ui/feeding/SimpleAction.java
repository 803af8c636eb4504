/*
 * Tracker action with no parcel data that sends the TrackerActivity up through navigateUp when
 * applied; any other target fails the cast.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimpleAction extends TrackerAction {
    public static final Parcelable.Creator<SimpleAction> CREATOR =
            new TypedParcelableCreator(8);

    @Override
    public final void onApply(Object o) {
        final TrackerActivity activity = (TrackerActivity) o;
        activity.navigateUp();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
