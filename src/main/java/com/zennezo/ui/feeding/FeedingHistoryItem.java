/*
 * Action item that, when applied to a BaseFeedingEditFragment, opens that fragment's history
 * screen for its current record and child. It then sends a Feeding_history_tap event built from
 * the fragment's description and subtitle.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import app.tracking4.TrackingManager;

public final class FeedingHistoryItem extends FeedingBase {

    public static final Parcelable.Creator<FeedingHistoryItem> CREATOR =
            new TypedParcelableCreator(0);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public final void apply(final Object context) {
        // The context must be a BaseFeedingEditFragment; any other object fails this cast.
        final BaseFeedingEditFragment fragment =
                (BaseFeedingEditFragment) context;
        fragment.startActivity(fragment.createHistoryIntent(
                fragment.recordId, fragment.childId, Long.MIN_VALUE));
        final TrackingManager feedingTrackedHub = fragment.getTracker();
        feedingTrackedHub.dispatchEvent(
                null,
                "Feeding_history_tap",
                feedingTrackedHub.buildScreenParams(fragment.getDescription(), fragment.getSubtitle()));
    }
}
