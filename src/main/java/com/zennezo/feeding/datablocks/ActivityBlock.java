/*
 * Wraps one Activity as a list item with a fixed view type. Identity and the stable id come from
 * the activity's local id, while equals and hashCode compare the whole activity.
 */
package com.zennezo.feeding.datablocks;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.ui.adapter.DataBlock;
import com.zennezo.ui.adapter.DataBlockItemComparable;

public class ActivityBlock extends DataBlockItemComparable<Activity> {

    public final int viewType;

    public ActivityBlock(Activity data, int viewType) {
        super(data);
        this.viewType = viewType;
    }

    /**
     * Same local id means the same item even when other content changed; equals then tells whether
     * that content differs.
     */
    @Override
    public boolean areItemsTheSame(DataBlock<?> other) {
        if (this == other) return true;
        if ((other == null) || (getClass() != other.getClass()))
            return false;
        ActivityBlock that = (ActivityBlock)other;
        return getData().getLocalId() == that.getData().getLocalId();
    }

    @Override
    public long getId() {
        return getData().getLocalId();
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        ActivityBlock that = (ActivityBlock)o;
        return getData().equals(that.getData());
    }

    @Override
    public int hashCode() {
        return getData().hashCode();
    }
}
