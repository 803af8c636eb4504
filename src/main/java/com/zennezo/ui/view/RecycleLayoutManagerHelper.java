/*
 * Hides layout-manager differences behind two calls: setting span count and reading span index.
 */
package com.zennezo.ui.view;

import androidx.recyclerview.widget.RecyclerView;

public interface RecycleLayoutManagerHelper {
    void setSpanCount(RecyclerView.LayoutManager layoutManager, int spanCount);
    int getSpanIndex(RecyclerView.ViewHolder vh);
}
