/*
 * Adds a fixed pixel padding above the first item and below the last item of a list, and leaves
 * all other offsets at their defaults. The padding is given either directly in pixels or as a
 * dimension resource resolved once in the constructor.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

public class FirstLastItemPaddingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Spacing
     */
    @Px
    public final int padding;

    public FirstLastItemPaddingDecoration(@Px int padding) {
        super();
        this.padding = padding;
    }

    public FirstLastItemPaddingDecoration(@NonNull Context context, @DimenRes int paddingRes) {
        this(context.getResources().getDimensionPixelSize(paddingRes));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == 0) {
            outRect.top = padding;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Falls back to the layout state's count when no adapter is attached. A one-item list
        // (itemCount 1) gets both paddings, since position 0 also equals itemCount - 1. A view
        // with no adapter position (-1) matches only when itemCount is 0.
        int itemCount = adapter == null ? state.getItemCount() : adapter.getItemCount();
        if (adapterPosition == itemCount - 1) {
            outRect.bottom = padding;
        }
    }
}
