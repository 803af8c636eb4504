/*
 * Draws horizontal dividers under RecyclerView rows of view type 6, except the last two items,
 * inset on both sides by a dimension resource. shouldDrawDivider and drawDivider override hooks of
 * the base app.decor.DividerDecoration. The type passed to the constructor chooses which adapter
 * class the item count is read from.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.BaseFeedAdapter;
import app.adapter2.ContentAdapter;
import app.adapter2.VisibilityAdapter;

public final class DividerDecoration extends app.decor.DividerDecoration {

    public final float dividerMargin;
    public final BaseFeedAdapter adapter;
    public final int type;

    public DividerDecoration(Context context, BaseFeedAdapter adapter, int type) {
        super(context, 0);
        this.type = type;
        this.adapter = adapter;
        // The same margin is taken off both ends of each line.
        this.dividerMargin = context.getResources()
                .getDimension(2131165336);
    }

    @Override
    public final boolean shouldDrawDivider(int viewHolderType, int position) {
        switch (type) {
            case 0:
                ContentAdapter adapter = (ContentAdapter) this.adapter;
                // The last two items never get a divider. With 10 items, positions 0 to 7 qualify.
                // Type 0 expects a ContentAdapter; any other type expects a VisibilityAdapter.
                return viewHolderType == 6 &&
                        position < (adapter.items.getItemCount() - 2);
            default:
                VisibilityAdapter adapter2 = (VisibilityAdapter) this.adapter;
                return viewHolderType == 6 &&
                        position < (adapter2.items.getItemCount() - 2);
        }

    }

    @Override
    public final void drawDivider(Canvas canvas, View view, float left, float lineY, float width,
                               Paint linePaint, RecyclerView.ViewHolder state, RecyclerView recyclerView) {
        // Example: with left 0, width 400 and a margin of 16, the line runs from x 16 to x 384 at
        // height lineY.
        canvas.drawLine(left + dividerMargin, lineY, left + width - dividerMargin, lineY, linePaint);
    }
}
