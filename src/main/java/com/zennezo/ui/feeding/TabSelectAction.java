/*
 * Tracker action that moves the view pager to a stored tab position when applied, and it parcels
 * just that position. It does nothing unless the activity is in multi-pane mode and has a view
 * pager.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

public final class TabSelectAction extends TrackerAction {
    public static final Parcelable.Creator<TabSelectAction> CREATOR =
            new ParcelCreator(7);

    public final int position;

    public TabSelectAction(int position) {
        this.position = position;
    }

    @Override
    public final void onApply(Object o) {
        final TrackerActivity activity = (TrackerActivity) o;
        if (activity.multiPane && activity.viewPager != null) {
            activity.viewPager.setCurrentItem(position);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
    }
}
