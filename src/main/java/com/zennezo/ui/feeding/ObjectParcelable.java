/*
 * Wraps one feeding item so it can travel in a Parcel and later be handed to a breast-feeding
 * panel fragment as a click.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

/**
 * Wraps one nullable FeedingItem. apply passes it, null included, to a
 * BreastFeedingPanelFragment's onItemClicked.
 */
public final class ObjectParcelable extends FeedingBase {

    public static final Parcelable.Creator<ObjectParcelable> CREATOR = new TypedParcelableCreator(2);

    @Nullable
    public final FeedingItem value;

    public ObjectParcelable(@Nullable FeedingItem value) {
        super();
        this.value = value;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void apply(@NonNull Object panelFragment) {
        ((BreastFeedingPanelFragment)panelFragment).onItemClicked(this.value);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the wrapped item goes into the parcel, so the CREATOR must read back exactly this
        // one nullable value and nothing else.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.value, flags);
    }
}
