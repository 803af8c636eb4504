/*
 * Adds a top offset to the first adapter item, but only when that item is bound to a
 * FeaturedDiscussionsViewHolder. The margin is read once from a dimension resource at
 * construction, and every other item keeps the default offsets.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.FeaturedDiscussionsViewHolder;
import com.qualalia.view.R;

public class FeaturedDiscussionsCardDecoration extends RecyclerView.ItemDecoration {
    /**
     * {@link FeaturedDiscussionsViewHolder}'s top margin
     */
    public final int topMargin;

    public FeaturedDiscussionsCardDecoration(@NonNull Context context) {
        this.topMargin = context.getResources()
                .getDimensionPixelOffset(R.dimen.default_vertical_margin_between_fields2);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while a holder is
        // unbound or waiting on an adapter update, so such holders never pass the position 0 check
        // below.
        int adapterPosition = holder.getBindingAdapterPosition();
        if (adapterPosition == 0 && holder instanceof FeaturedDiscussionsViewHolder) {
            outRect.top = topMargin;
        }
    }
}
