/*
 * Wraps one NativeProduct as a list block. Two blocks count as the same item when their product
 * URLs match, and as equal content only when the products themselves are equal, so a product that
 * changed but kept its URL is the same row with new content.
 */
package com.zennezo.ui.adapter;

import android.text.TextUtils;

import com.zennezo.content.NativeProduct;

public class NativeProductBlock extends DataBlockItemComparable<NativeProduct> {
    public final int viewType;

    public NativeProductBlock(
            int viewType,
            NativeProduct value) {
        super(value);
        this.viewType = viewType;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        NativeProductBlock that = (NativeProductBlock) other;
        NativeProduct product = that.getData();
        // Compare product url
        return TextUtils.equals(getData().getUrl(), product.getUrl());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataBlock<?> that = (NativeProductBlock) o;
        return getData().equals(that.getData());
    }

    @Override
    public long getId() {
        return getData().hashCode();
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
