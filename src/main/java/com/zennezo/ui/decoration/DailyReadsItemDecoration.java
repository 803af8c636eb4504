/*
 * Draws a thin divider under a daily-reads row when the row below is an entry or footer item and
 * the row itself is either such an item or a header with a visible description. Test-and-screening
 * holders never count as dividable. Lines are inset from both ends and follow each child's
 * translation, so they move with animations.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.DailyReadsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsTwinsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.EntryItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.TestAndScreeningItemViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class DailyReadsItemDecoration extends RecyclerView.ItemDecoration {

    public final Paint dividerPaint;
    public final float halfDividerHeight;
    public final float dividerInset;

    public DailyReadsItemDecoration(@NonNull Context ctx) {
        final float dividerSize = ctx.getResources().getDimension(R.dimen.list_divider_height);
        dividerPaint = new Paint();
        dividerPaint.setColor(UIUtils.getColor(ctx, R.color.divider_color5));
        dividerPaint.setStrokeWidth(dividerSize);
        halfDividerHeight = dividerSize / 2;

        // The inset, applied at both ends, is two divider heights plus the horizontal field margin
        // plus the padding.
        dividerInset = dividerSize * 2 +
                ctx.getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2) +
                ctx.getResources().getDimensionPixelSize(R.dimen.default_padding2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Stops one short of the last child because each step also reads the next child. Pairs
        // follow child order, not adapter order.
        for (int i = 0, N = parent.getChildCount() - 1; i < N; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder currentViewHolder = parent.getChildViewHolder(child);
            RecyclerView.ViewHolder nextViewHolder = parent.getChildViewHolder(parent.getChildAt(i + 1));
            if ((isHeaderWithDescription(currentViewHolder) || isDividableItem(currentViewHolder)) && isDividableItem(nextViewHolder)) {
                final float left = child.getLeft() + child.getTranslationX() + dividerInset;
                final float right = child.getRight() + child.getTranslationX() - dividerInset;
                // Raising y by half the stroke puts the whole line just inside the child's bottom
                // edge. For example, a 2 px divider spans bottom − 2 to bottom.
                final float top = child.getBottom() + child.getTranslationY() - halfDividerHeight;
                c.drawLine(left, top, right, top, dividerPaint);
            }
        }
    }

    public final boolean isHeaderWithDescription(@Nullable RecyclerView.ViewHolder vh) {
        // A header counts only while its description view is visible.
        return vh instanceof DailyReadsHeaderViewHolder
                && ((DailyReadsHeaderViewHolder) vh).getDescriptionView().getVisibility() == View.VISIBLE;
    }

    public final boolean isDividableItem(@Nullable RecyclerView.ViewHolder vh) {
        // A test-and-screening holder is excluded even when it is also one of the other holder
        // types.
        return (vh instanceof EntryItemViewHolder2 || vh instanceof DailyReadsFooterViewHolder || vh instanceof DailyReadsTwinsFooterViewHolder)
                && !(vh instanceof TestAndScreeningItemViewHolder);
    }
}
