/*
 * Lays out chips in wrapping rows and then centres each row horizontally. onLayout first places
 * every visible child left-aligned, stores its bounds and row index in its own LayoutParams, and
 * records half of each row's leftover width in rowOffsets. A second pass then shifts each child by
 * its row's offset. The layout-params overrides make each child carry this LayoutParams subclass,
 * so the casts in onLayout hold.
 */
package com.zennezo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;

import com.google.android.material.chip.ChipGroup;

public class HorizontallyCenteredFlowLayout extends ChipGroup {

    public HorizontallyCenteredFlowLayout(Context context) {
        super(context);
    }

    public HorizontallyCenteredFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontallyCenteredFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final SparseIntArray rowOffsets = new SparseIntArray();

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();

        // Right edge of the usable area in local coordinates, so x is compared with it directly.
        final int width = r - l - pr;

        int row = 0;
        int x = pl;
        int y = pt;
        int bottom = pt;

        rowOffsets.clear();

        // First pass: place children row by row and record each row's horizontal centering offset
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int ms = MarginLayoutParamsCompat.getMarginStart(lp);
            final int me = MarginLayoutParamsCompat.getMarginEnd(lp);

            // Only the start margin and width are tested, so a child may end up with its end
            // margin past the edge.
            if (x + ms + child.getMeasuredWidth() > width) {
                // wrap
                rowOffsets.append(row, (width - x + getChipSpacingHorizontal()) / 2);
                x = pl;
                // The new row starts below the bottom of the child placed most recently, plus the
                // vertical spacing.
                y = bottom + getChipSpacingVertical();
                row++;
            }

            int lt = x + ms;
            int rt = lt + child.getMeasuredWidth();
            bottom = y + child.getMeasuredHeight();

            // layout
            LayoutParams.setRow(lp, row);
            // The bounds are kept for the second pass because children are not laid out until
            // their row offset is known.
            LayoutParams.getBounds(lp).set(lt, y, rt, bottom);

            x += ms + me
                    + child.getMeasuredWidth()
                    + getChipSpacingHorizontal();
        }
        // The last row has no wrap to close it, so its offset is recorded here.
        rowOffsets.append(row, (width - x + getChipSpacingHorizontal()) / 2);

        // Second pass: shift each child by its row's offset
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final Rect bounds = LayoutParams.getBounds(lp);
            // SparseIntArray.get returns 0 for a missing row, which leaves the child unshifted.
            final int offset = rowOffsets.get(LayoutParams.getRow(lp));

            child.layout(
                    bounds.left + offset,
                    bounds.top,
                    bounds.right + offset,
                    bounds.bottom
            );
        }
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes ViewGroup convert them through generateLayoutParams, which
        // keeps the cast to LayoutParams valid.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies margins when the source has them, so MarginLayoutParamsCompat reads real values.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ChipGroup.LayoutParams {
        /**
         * Per-child scratch data written by the first pass of onLayout and read by the second.
         */
        public Rect bounds = new Rect();
        public int row;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public static int setRow(LayoutParams lp, int row) {
            lp.row = row;
            return row;
        }

        public static int getRow(LayoutParams lp) {
            return lp.row;
        }

        public static Rect getBounds(LayoutParams lp) {
            return lp.bounds;
        }
    }
}
