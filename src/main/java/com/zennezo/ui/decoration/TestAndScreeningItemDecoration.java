/*
 * Draws thin divider lines between adjacent test-and-screening items, on top of the list content.
 * Each pair of neighbouring children is checked in child order, and a line is drawn along the
 * bottom of the first child only when both holders are TestAndScreeningItemViewHolder. Colour,
 * stroke width and insets are all read once in the constructor.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.TestAndScreeningItemViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class TestAndScreeningItemDecoration extends RecyclerView.ItemDecoration {
    public final float halfDividerHeight;
    public final Paint paint;
    public final float horizontalInset;
    public final float leftOffset;

    public TestAndScreeningItemDecoration(@NonNull Context context) {
        Resources resources = context.getResources();
        float dividerHeight = resources.getDimension(R.dimen.list_divider_height);
        this.paint = new Paint();
        this.paint.setColor(UIUtils.getColor(context, R.color.divider_color5));
        this.paint.setStrokeWidth(dividerHeight);
        // Half the stroke is kept so the line's centre can be raised into the child: a bottom of
        // 200 and a stroke of 2 put the centre at 199, covering 198 to 200.
        this.halfDividerHeight = dividerHeight / 2f;
        // The right end is pulled in by both dimensions plus twice the stroke width; the left end
        // also shifts by leftOffset.
        this.horizontalInset = resources.getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2)
            + resources.getDimensionPixelSize(R.dimen.default_padding2)
            + 2 * dividerHeight;
        this.leftOffset = resources.getDimensionPixelSize(R.dimen.left_divider_offset);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Stopping one short of the child count guarantees that child i + 1 exists; with zero or
        // one child nothing is drawn.
        for (int i = 0, e = parent.getChildCount() - 1; i < e; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder1 = parent.getChildViewHolder(child);
            RecyclerView.ViewHolder holder2 = parent.getChildViewHolder(parent.getChildAt(i + 1));
            if (isTestAndScreeningItem(holder1) && isTestAndScreeningItem(holder2)) {
                // Adding the translation keeps the line with the child while it animates.
                float left = child.getLeft() + child.getTranslationX() + horizontalInset + leftOffset;
                float right = child.getRight() + child.getTranslationX() - horizontalInset;
                float top = child.getBottom() + child.getTranslationY() - halfDividerHeight;
                c.drawLine(left, top, right, top, paint);
            }
        }
    }

    public final boolean isTestAndScreeningItem(@Nullable RecyclerView.ViewHolder holder) {
        return holder instanceof TestAndScreeningItemViewHolder;
    }
}
