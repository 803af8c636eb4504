/*
 * Paints one rectangle behind the visible items, using the parent's inner width. It runs from the
 * first item's top down to the lowest child's bottom, or from the parent's top once item 0 has
 * scrolled away, and is grown by optional margins. It is drawn in onDraw, so it sits beneath the
 * items.
 */
package com.zennezo.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class ContentBackgroundDecoration extends RecyclerView.ItemDecoration {

    public final Paint backgroundPaint = new Paint();
    /**
     * Outward extensions of the rectangle on each side; all zero until setMargin is called.
     */
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    public ContentBackgroundDecoration(@ColorInt int backgroundColor) {
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        if (parent.getChildCount() > 0) {
            float left = parent.getPaddingLeft();
            float right = parent.getWidth() - parent.getPaddingRight();
            float top = 0;
            View firstChild = parent.getChildAt(0);
            View bottommostChild = findBottommostChild(parent);
            if (bottommostChild == null) return;

            int childAdapterPosition = parent.getChildAdapterPosition(firstChild);
            // The background starts at a child's top only when that child is adapter item 0;
            // otherwise it fills from the parent's top edge.
            if (childAdapterPosition == 0) {
                top = firstChild.getTop();
            }
            int bottommostAdapterPosition = parent.getChildAdapterPosition(bottommostChild);
            float bottom = bottommostChild.getBottom();
            // Draws nothing while either child has no adapter position, as with views being
            // removed.
            if (childAdapterPosition == RecyclerView.NO_POSITION
                    || bottommostAdapterPosition == RecyclerView.NO_POSITION) return;

            canvas.drawRect(left - marginLeft, top - marginTop, right + marginRight, bottom + marginBottom, backgroundPaint);
        }
    }

    /**
     * Scans every child instead of taking the last one, because child order need not match
     * vertical order. On a tie, the earlier child is kept.
     */
    public final View findBottommostChild(RecyclerView parent) {
        View res = null;
        for (int n = parent.getChildCount(), i = 0; i < n; ++i) {
            View child = parent.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (res == null || child.getBottom() > res.getBottom()) {
                res = child;
            }
        }
        return res;
    }

    /**
     * Takes effect on the next draw.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }
}
