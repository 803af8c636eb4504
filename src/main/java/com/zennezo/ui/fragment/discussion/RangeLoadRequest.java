/*
 * Immutable pair of optional message ranges that load actions pass to the fragment's
 * applyPendingScroll, first for the top page and second for the bottom. It compares by value,
 * treating null on either side safely, and writes both ranges to a parcel in order.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.TypedParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class RangeLoadRequest implements Parcelable {

    public static final Parcelable.Creator<RangeLoadRequest> CREATOR = new TypedParcelableCreator(14);

    public final MessageRange first;

    /**
     * Null when only the first range is needed, as in the requests built by ScrollToPositionAction
     * and by LoadMessagesAction.onItemsLoaded.
     */
    public final MessageRange second;

    public RangeLoadRequest(@Nullable MessageRange first, @Nullable MessageRange second) {
        this.first = first;
        this.second = second;
    }

    public RangeLoadRequest(@NonNull Parcel in) {
        ClassLoader classLoader = MessageRange.class.getClassLoader();
        this.first = ParcelWebUriUtils.readNullableParcelable(in, classLoader, MessageRange.class);
        // Read in the same order that writeToParcel writes: first, then second.
        this.second = ParcelWebUriUtils.readNullableParcelable(in, classLoader, MessageRange.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean r = this == o;
        if (!r) {
            r = o != null && RangeLoadRequest.class == o.getClass();
            if (r) {
                RangeLoadRequest other = (RangeLoadRequest) o;
                // Objects.equals treats two null ranges as equal and compares non-null ones by
                // MessageRange value, flags included.
                r = Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second);
            }
        }
        return r;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.first, this.second);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.first, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.second, flags);
    }
}
