/*
 * Item decoration that applies the base class's spacing to every item except those with view type
 * 10. For a type 10 item it calls the inherited updateSize on the parent and adds no offset.
 */
package com.zennezo.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.decor.SpacingItemDecoration;

/**
 * Adds spacing around child views, except views of type 10, for which the size is updated instead.
 */
public final class HeaderSpacingDecoration extends SpacingItemDecoration {

    /**
     * Stored for the switch in getItemOffsets. Variant 0 and every other value currently follow
     * identical steps.
     */
    public final int variant;

    public HeaderSpacingDecoration(int spacing, int variant) {
        super(spacing);
        this.variant = variant;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {

        switch (variant) {
            case 0: {
                final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                // Type 10 items get no offsets from this call; outRect is left as passed in.
                if ((viewHolder.getItemViewType()) != 10) {
                    super.getItemOffsets(outRect, view, parent, state);
                } else {
                    updateSize(parent);
                }
                return;
            }
            default: {
                final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                if ((viewHolder.getItemViewType()) != 10) {
                    super.getItemOffsets(outRect, view, parent, state);
                } else {
                    updateSize(parent);
                }
                return;
            }
        }
    }
}
