package com.zennezo.ui.adapter;

import android.view.View;

/**
 * Some entries may have more than one click listener.
 */
public interface EntryClickListener2<T> extends EntryClickListener<T> {
    /**
     * Called for the entry's secondary action, separately from onEntryClick.
     */
    void onActionClick(View v, T data);
}
