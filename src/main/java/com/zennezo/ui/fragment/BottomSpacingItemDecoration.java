/*
 * Gives each item the base spacing of SpacingItemDecoration. An item of view type 6 also gets
 * spacing2 extra pixels below it when the item right after it has view type 3 or 4.
 */
package com.zennezo.ui.fragment;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import app.decor.SpacingItemDecoration;

public final class BottomSpacingItemDecoration extends SpacingItemDecoration {
    public final int spacing2;

    public BottomSpacingItemDecoration(
            @NonNull Resources resources,
            @Px int spacing2px) {
        super(resources, 6);
        this.spacing2 = spacing2px;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        final int type = vh.getItemViewType();
        if (type == 6) {
            int position = vh.getBindingAdapterPosition();
            // A holder with no known adapter position gets only the base offsets.
            if (position != RecyclerView.NO_POSITION) {
                // Extra spacing when the next item is a promo article
                position++;
                // The last item has no successor, so it never gets the extra space. Example: with
                // 5 items, position 4 becomes 5, and 5 < 5 fails here.
                if (position < state.getItemCount()) {
                    final int type2 = parent.getAdapter().getItemViewType(position);
                    if (type2 == 3 || type2 == 4) {
                        outRect.bottom += spacing2;
                    }
                }
            }
        }
    }
}
