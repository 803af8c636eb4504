/*
 * Adds an identity check so DiffUtil can match rows between two block lists.
 */
package com.zennezo.ui.adapter;

public abstract class DataBlockItemComparable<T> extends DataBlock<T> {
    public DataBlockItemComparable(T data) {
        super(data);
    }

    public abstract boolean areItemsTheSame(DataBlock<?> oldItem);
}
