/*
 * Wraps an ad object as a list block with a fixed view type, passing null data to the parent and
 * keeping the ad in its own field. Item sameness compares ad identity, while equals and hashCode
 * compare the ad by value, and the id is that hash code.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;

public class AdsDataBlock<AD, T> extends DataBlockItemComparable<T> {
    public final AD adData;
    public final int viewType;

    public AdsDataBlock(@NonNull AD adData, int viewType) {
        super(null);
        this.adData = adData;
        this.viewType = viewType;
    }

    /**
     * Two blocks count as the same item only when they hold the very same ad instance, not merely
     * an equal one.
     */
    @Override
    public boolean areItemsTheSame(DataBlock<?> item) {
        //noinspection ObjectEquality
        return this == item || item != null && getClass() == item.getClass() &&
                adData == ((AdsDataBlock<?, ?>) item).adData;
    }

    @Override
    public boolean equals(Object obj) {
        //noinspection ObjectEquality
        return this == obj || obj != null && getClass() == obj.getClass() &&
                adData.equals(((AdsDataBlock<?, ?>) obj).adData);
    }

    @Override
    public long getId() { // hashCode as id
        // The id comes from the ad's hash code, so ads with equal hashes share an id.
        return hashCode();
    }

    public AD get() {
        return adData;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        return adData.hashCode();
    }
}
