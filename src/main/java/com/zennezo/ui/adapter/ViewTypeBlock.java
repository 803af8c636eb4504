/*
 * A block that carries no data (null is passed up as its data) and is identified by a view type
 * and an id. areItemsTheSame matches any block of the same class with the same view type and
 * ignores the id, while equals and hashCode also need the ids to match.
 */
package com.zennezo.ui.adapter;

import android.os.Parcelable;

public class ViewTypeBlock<T extends Parcelable> extends DataBlockItemComparable<T> {

    public final int viewType;
    public final long id;

    public ViewTypeBlock(int viewType, long id) {
        super(null);
        this.viewType = viewType;
        this.id = id;
    }

    @Override
    public boolean areItemsTheSame(DataBlock other) {
        return this == other || other != null
                                && getClass() == other.getClass()
                                && viewType == other.getItemViewType();
    }

    @Override
    public final int getItemViewType() {
        return viewType;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewTypeBlock<?> eb = (ViewTypeBlock<?>) o;
        return viewType == eb.viewType
               && id == eb.id;
    }

    @Override
    public int hashCode() {
        int result = viewType;
        // Folds the long id into an int by xoring its high and low 32 bits.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
