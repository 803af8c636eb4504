/*
 * Contract for adapters that take a listener for loading the next or previous page.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.Nullable;

public interface ButtonsPaginationAdapter {
    void injectListener(@Nullable Listener listener);

    interface Listener {
        void loadNext();
        void loadPrevious();
    }
}
