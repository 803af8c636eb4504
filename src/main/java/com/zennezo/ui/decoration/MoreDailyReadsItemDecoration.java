/*
 * Draws inset dividers along the top edge of daily-reads items, instead of the base class's bottom
 * position. Lines appear for items whose view type DailyReadsAdapter.isDividerSupported accepts,
 * except position 0. Extra space is added below the last item. It reuses ItemDividerDecoration's
 * onDrawOver loop and its default colour and height, overriding only the decision, the line
 * placement and the offsets.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.DailyReadsAdapter;
import com.qualalia.view.R;

public class MoreDailyReadsItemDecoration extends ItemDividerDecoration {
    public final float padding;

    public MoreDailyReadsItemDecoration(@NonNull Context context) {
        super(context);
        Resources res = context.getResources();
        // getDimension keeps the fractional pixel value, which is used both for the last item's
        // spacing and for the line insets.
        padding = res.getDimension(R.dimen.default_padding2);
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.ViewHolder currentViewHolder = parent.getChildViewHolder(view);
        if (currentViewHolder == null) {
            return;
        }

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        // Only the item at the last adapter position gets extra bottom space of two paddings
        // (padding 16 adds 32). The compound assignment truncates the float sum back to the int
        // field.
        if (currentViewHolder.getBindingAdapterPosition() == adapter.getItemCount() - 1) {
            outRect.bottom += padding * 2;
        }
    }

    @Override
    public void onDrawDividerHorizontal(Canvas c,
                                        View child,
                                        float lineX,
                                        float lineY,
                                        float viewRight,
                                        Paint paint,
                                        RecyclerView.ViewHolder holder,
                                        RecyclerView parent) {
        // The lineY from the base class is replaced, so the line is centred half a stroke below
        // the child's top and its stroke lies inside the item's top edge.
        super.onDrawDividerHorizontal(
                c,
                child,
                lineX + padding,
                child.getTop() + paint.getStrokeWidth() / 2f,
                viewRight - padding * 2f,
                paint,
                holder,
                parent
        );
    }

    @Override
    public boolean applyDivider(int viewType, int adapterPosition) {
        // Position 0 never gets a divider, so no line sits above the first item.
        return adapterPosition != 0
                && DailyReadsAdapter.isDividerSupported(viewType);
    }
}
