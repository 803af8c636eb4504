/*
 * Centres list content that is narrower than the RecyclerView by giving every item equal left and
 * right offsets that use up the surplus width. The margin is computed lazily and cached together
 * with the width it was computed for. It is recomputed whenever the RecyclerView's width changes.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class MaxWidthDecoration extends RecyclerView.ItemDecoration {
    public final int maxContentWidth;

    public int marginHorizontal;
    public int lastWidth;

    public MaxWidthDecoration(@NonNull Context context) {
        this(context.getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width));
    }

    /**
     * @param maxContentWidth - maximum width for content
     */
    public MaxWidthDecoration(@Px int maxContentWidth) {
        super();
        this.maxContentWidth = maxContentWidth;
        // Invalidate the value
        this.marginHorizontal = -1;
        this.lastWidth = -1;
    }

    @Px
    public int getMaxContentWidth() {
        return maxContentWidth;
    }

    public static int computeHorizontalMargin(@Px int contentWidth, @Px int availableWidth) {
        // Returns half the surplus (the shift divides by two). For example, content 600 in
        // available 1000 gives 200 per side. If available is not larger than content, or either
        // value is not positive, it gives 0.
        return (availableWidth > 0
                && contentWidth > 0
                && availableWidth > contentWidth)
                ? (availableWidth - contentWidth) >> 1
                : 0;
    }

    @Px
    public int getMarginHorizontal() {
        return marginHorizontal;
    }

    public void ensureHorizontalMargin(RecyclerView parent) {
        int width = parent.getWidth();
        // Before the first layout pass getWidth can be 0, so the measured width is used instead.
        if (width == 0) {
            width = parent.getMeasuredWidth();
        }
        if (marginHorizontal < 0
                || width != lastWidth) {
            lastWidth = width;
            marginHorizontal = computeHorizontalMargin(maxContentWidth, lastWidth);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ensureHorizontalMargin(parent);
        // Overwrites left and right but keeps any top and bottom already present in outRect.
        outRect.set(marginHorizontal, outRect.top, marginHorizontal, outRect.bottom);
    }
}
