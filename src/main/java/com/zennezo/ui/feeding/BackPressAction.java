package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The back press a tracker screen held while it asked about unsaved changes. Applied once the
 * user has answered: back is no longer intercepted, so the activity's default back runs.
 */
public final class BackPressAction extends TrackerAction {
    public static final Parcelable.Creator<BackPressAction> CREATOR =
            new ParcelCreator(6);

    @Override
    public final void onApply(Object o) {
        final TrackerActivity activity = (TrackerActivity) o;
        activity.backBlocked = true;
        activity.onBackPressed();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
