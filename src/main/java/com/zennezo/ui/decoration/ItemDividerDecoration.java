/*
 * Draws divider lines over list items after they are drawn. For each visible child whose holder
 * passes applyDivider, onDrawOver computes a line position at the child's bottom and calls
 * onDrawDividerHorizontal. For children outside the first span column it also calls
 * onDrawDividerVertical. Subclasses choose which items get dividers and may override the draw
 * hooks or getLineY to change the geometry. The column comes from a RecycleLayoutManagerHelper,
 * obtained lazily from the parent's layout manager and then cached.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.view.RecycleLayoutManagerFactory;
import com.zennezo.ui.view.RecycleLayoutManagerHelper;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final float mOffset;
    /**
     * Set on the first getLayoutHelper call and not refreshed afterwards, so an instance keeps the
     * helper built from the first layout manager it saw.
     */
    public RecycleLayoutManagerHelper layoutHelper;

    public ItemDividerDecoration(@NonNull Context context) {
        this(context, R.color.divider_color5, R.dimen.list_divider_height);
    }

    public ItemDividerDecoration(@NonNull Context context,
                                 @ColorRes int colorRes, @DimenRes int heightRes) {
        this(UIUtils.getColor(context, colorRes),
                context.getResources().getDimensionPixelSize(heightRes));
    }

    public ItemDividerDecoration(@ColorInt int color, @Dimension int strokeWidth) {
        super();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Half the stroke width, used to centre the stroke just below the line position. For
        // example, strokeWidth 2 gives mOffset 1, so a line centred at bottom + 1 covers bottom to
        // bottom + 2.
        mOffset = strokeWidth / 2f;
    }

    public abstract boolean applyDivider(int viewType, int adapterPosition);

    public boolean applyDivider(RecyclerView parent, RecyclerView.ViewHolder holder) {
        // The position may be NO_POSITION (-1) for holders that are not bound; implementations
        // receive it unchanged.
        return applyDivider(holder.getItemViewType(), holder.getBindingAdapterPosition());
    }

    public int getItemColumn(RecyclerView parent, RecyclerView.ViewHolder holder) {
        return getLayoutHelper(parent).getSpanIndex(holder);
    }

    /**
     * @param view - child to draw the dividing line for
     */
    public int getLineY(View view) {
        return view.getBottom();
    }

    public void onDrawDividerHorizontal(Canvas c, View child,
                                        float lineX, float lineY, float viewRight,
                                        Paint paint,
                                        RecyclerView.ViewHolder holder,
                                        RecyclerView parent) {
        // viewRight is a length measured from lineX, not an absolute x, so the line ends at lineX
        // + viewRight; onDrawOver passes the child's width.
        c.drawLine(lineX, lineY, lineX + viewRight, lineY, paint);
    }

    public void onDrawDividerVertical(Canvas c, View child, RecyclerView parent, float lineX,
                                      float lineY, float groupX, float groupY, Paint paint) {
        c.drawLine(lineX, lineY, groupX, groupY, paint);
    }

    public final RecycleLayoutManagerHelper getLayoutHelper(RecyclerView parent) {
        if (layoutHelper == null) {
            layoutHelper = RecycleLayoutManagerFactory.get(parent.getLayoutManager());
        }
        return layoutHelper;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (applyDivider(parent, holder)) {
                // The child's bottom (from getLineY) plus its translation, so dividers follow
                // items during animations, plus mOffset to place the stroke just under the child.
                float groupY = getLineY(child)
                        + child.getTranslationY()
                        + mOffset;
                // lineY here holds the child's horizontal position (left edge plus translation X).
                // groupX shifts it left by mOffset and becomes the line's start x: left 16 with
                // stroke 2 gives 15.
                float lineY = child.getLeft() + child.getTranslationX();
                float groupX = lineY - mOffset;
                onDrawDividerHorizontal(c, child,
                        groupX, groupY, child.getWidth(), paint, holder, parent);
                int col = getItemColumn(parent, holder);
                if (col != 0) {
                    // if not first column then draw the divider
                    float startX = groupX;
                    // The vertical line sits at x = groupX and spans the child's full height, from
                    // groupY minus the height down to groupY.
                    float startY =  groupY - child.getHeight();

                    onDrawDividerVertical(c, child, parent,
                            startX, startY,
                            groupX, groupY, paint);
                }
            }
        }
    }
}
