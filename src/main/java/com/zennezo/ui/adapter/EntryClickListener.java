package com.zennezo.ui.adapter;

import android.view.View;

/**
 * Used by different adapters for entry click.
 */
public interface EntryClickListener<T> {
    /**
     * Called with the clicked view and the item bound to it.
     */
    void onEntryClick(View view, T data);
}
