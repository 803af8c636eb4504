/*
 * Wraps a PopularResources item as a list block with a fixed view type and an optional styled
 * description. Identity for diffing comes from the view type plus the hash of the item's items
 * list, while content equality compares only the wrapped data.
 */
package com.zennezo.ui.adapter;

import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.monthbymonth.PopularResources;

public class PopularResourcesBlock extends DataBlockItemComparable<PopularResources> {

    public final int viewType;
    public final int hash;
    public Spannable description;

    public PopularResourcesBlock(@NonNull PopularResources item, int viewType) {
        super(item);
        this.viewType = viewType;
        // The hash is taken once here, so later changes to the item do not change hashCode().
        this.hash = item.hashCode();
    }

    public PopularResourcesBlock(PopularResources item, Spannable description, int viewType) {
        this(item, viewType);
        this.description = description;
    }

    @Nullable
    public Spannable getDescription() {
        return description;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PopularResourcesBlock that = (PopularResourcesBlock) o;
        // Two blocks are the same item when view type and getId() match, even if other data
        // differs; equals() then decides whether the contents changed, ignoring view type and
        // description.
        return this.viewType == that.viewType &&
               this.getId() == that.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        //noinspection unchecked
        DataBlock<PopularResources> dataBlock = (DataBlock<PopularResources>) o;
        return getData().equals(dataBlock.getData());
    }

    @Override
    public long getId() {
        return getData().getItems().hashCode();
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
