/*
 * Picks a RecycleLayoutManagerHelper for a RecyclerView layout manager so callers can set span
 * counts and read span indexes without checking its type. Each helper casts to its own manager or
 * layout-params type, so it must only be used with the kind of manager it was chosen for. Linear
 * managers get a helper that ignores span counts and reports index 0.
 */
package com.zennezo.ui.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class RecycleLayoutManagerFactory {
    
    public static RecycleLayoutManagerHelper get(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            throw new NullPointerException("Layout manager must not be null");
        }
        // Order matters: GridLayoutManager extends LinearLayoutManager, so it must be checked
        // before the linear case or grids would get the linear helper.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return new StaggeredGridLayoutManagerHelper();
        }
        if (layoutManager instanceof GridLayoutManager) {
            return new GridLayoutManagerHelper();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return new LinearLayoutManagerHelper();
        }
        // Any other manager type is rejected rather than given a default helper.
        throw new IllegalArgumentException("Not supported layout manager: " + layoutManager);
    }
    
    public static class GridLayoutManagerHelper implements RecycleLayoutManagerHelper {
        
        @Override
        public void setSpanCount(RecyclerView.LayoutManager layoutManager, int spanCount) {
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
        
        @Override
        public int getSpanIndex(RecyclerView.ViewHolder vh) {
            // Reads the span index from the item view's layout params, which must be
            // GridLayoutManager.LayoutParams.
            return ((GridLayoutManager.LayoutParams) vh.itemView.getLayoutParams()).getSpanIndex();
        }
    }
    
    public static class LinearLayoutManagerHelper implements RecycleLayoutManagerHelper {
        
        @Override
        public void setSpanCount(RecyclerView.LayoutManager layoutManager, int spanCount) {
            // NOP
        }
        
        @Override
        public int getSpanIndex(RecyclerView.ViewHolder vh) {
            // NOP
            return 0;
        }
    }
    
    public static class StaggeredGridLayoutManagerHelper implements RecycleLayoutManagerHelper {
        
        @Override
        public void setSpanCount(RecyclerView.LayoutManager layoutManager, int spanCount) {
            ((StaggeredGridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
        
        @Override
        public int getSpanIndex(RecyclerView.ViewHolder vh) {
            // Item view layout params must be StaggeredGridLayoutManager.LayoutParams here.
            return ((StaggeredGridLayoutManager.LayoutParams) vh.itemView.getLayoutParams()).getSpanIndex();
        }
    }
}
