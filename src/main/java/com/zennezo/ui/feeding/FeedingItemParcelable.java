/*
 * Wraps a FeedingItem so it can travel in a Parcel.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

public final class FeedingItemParcelable extends FeedingBase {

    public static final Parcelable.Creator<FeedingItemParcelable> CREATOR
            = new TypedParcelableCreator(1);

    public final FeedingItem item;

    public FeedingItemParcelable(FeedingItem item) {
        this.item = item;
    }

    /**
     * The target must be an AbstractFeedingFragment, otherwise the cast throws; the item is
     * forwarded to onItemSelected, which records and opens it.
     */
    @Override
    public final void apply(Object target) {
        ((AbstractFeedingFragment<?>) target).onItemSelected(item);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The item is written with the nullable helper, so a null item is allowed here.
        ParcelWebUriUtils.writeNullableParcelable(dest, item, flags);
    }
}
