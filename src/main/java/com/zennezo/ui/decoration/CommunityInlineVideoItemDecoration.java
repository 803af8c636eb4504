/*
 * Adds margins around rows of one chosen view type. The margins come either from dimension
 * resources or from pixel values passed in, and rows of other types are left as they are.
 */
package com.zennezo.ui.decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class CommunityInlineVideoItemDecoration extends RecyclerView.ItemDecoration {
    public final int viewType;
    public final int leftMargin;
    public final int topMargin;
    public final int bottomMargin;

    public CommunityInlineVideoItemDecoration(@NonNull Resources resources, int viewType) {
        // Left and top both use the same small vertical-margin dimension, and the bottom margin is
        // zero.
        this(viewType,
                // Left margin
                resources.getDimensionPixelSize(R.dimen.default_vertical_margin_between_fields2_small),
                // Top margin
                resources.getDimensionPixelSize(R.dimen.default_vertical_margin_between_fields2_small), // Bottom offset
                0);
    }

    public CommunityInlineVideoItemDecoration(int viewType,
                                              @Px int leftMargin, // Left margin
                                              @Px int topMargin, // Top margin
                                              @Px int bottomMargin // Bottom offset
    ) {
        this.viewType = viewType;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        // Values are added rather than assigned, so offsets set earlier by other code are kept.
        if (vh.getItemViewType() == viewType) {
            // The left margin is applied on both sides, giving an equal horizontal inset.
            outRect.right += leftMargin;
            outRect.left += leftMargin;
            outRect.top += topMargin;
            outRect.bottom += bottomMargin;
        }
    }
}
