package com.zennezo.ui.adapter;

import android.view.View;

/**
 * Used to show an entry's overflow menu.
 */
public interface EntryOverflowMenuClickListener<T> {
    /**
     * Called with the tapped view and the entry whose overflow menu should open.
     */
    void onShowOverflowMenu(View view, T data);
}
