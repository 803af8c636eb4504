/*
 * Item decoration that adds a dimension resource's pixel size to the top offset of the first item
 * of its adapter, leaving other items untouched. Both switch branches do the same thing, so the
 * variant does not change the result.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TopSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int variant;

    public TopSpacingDecoration(int variant) {
        this.variant = variant;
    }

    @Override
    public final void getItemOffsets(Rect outRect,
                                     View view,
                                     RecyclerView parent,
                                     RecyclerView.State state) {
        switch (variant) {
            case 0: {
                // Binding adapter position is relative to the adapter that bound the view. Within
                // a concatenated adapter, the first item of each bound adapter is therefore
                // spaced. NO_POSITION (-1) never matches.
                if (parent.getChildViewHolder(view).getBindingAdapterPosition() == 0) {
                    Context context = view.getContext();
                    Resources resources = context.getResources();
                    // Adds to the existing top offset rather than replacing it, which keeps any
                    // offset already set.
                    outRect.top += resources.getDimensionPixelSize(2131165414);
                }
                break;
            }
            default: {
                if (parent.getChildViewHolder(view).getBindingAdapterPosition() == 0) {
                    Context context = view.getContext();
                    Resources resources = context.getResources();
                    outRect.top += resources.getDimensionPixelSize(2131165414);
                }
                break;
            }
        }
    }
}
