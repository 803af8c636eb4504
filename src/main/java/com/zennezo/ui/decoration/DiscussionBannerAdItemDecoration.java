/*
 * Adds a fixed pixel gap below every row of view type 11 and leaves other rows alone.
 */
package com.zennezo.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

public class DiscussionBannerAdItemDecoration extends RecyclerView.ItemDecoration {

    public final int bottomSpacing;

    public DiscussionBannerAdItemDecoration(@Px int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        switch (vh.getItemViewType()) {
            // banner ad view type
            case 11:
                // Adds to the existing bottom offset rather than replacing it.
                outRect.bottom += bottomSpacing;
                break;
        }
    }
}
