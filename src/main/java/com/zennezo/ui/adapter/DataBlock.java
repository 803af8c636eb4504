/*
 * Base row wrapper pairing a data item with the view type and id an adapter needs.
 */
package com.zennezo.ui.adapter;

public abstract class DataBlock<T> {
    public T data;

    public DataBlock(T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }

    public abstract int getItemViewType();

    public abstract long getId();
}
