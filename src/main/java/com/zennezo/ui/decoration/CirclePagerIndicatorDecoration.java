/*
 * Draws a centred row of page dots below a RecyclerView's items: one outlined dot per adapter
 * item, plus a filled dot that slides between slots as the first visible item scrolls.
 * getItemOffsets reserves bottom space for the row and onDrawOver paints it. Both do nothing until
 * setEnable(true) is called. One Paint is restyled before each dot pass. All sizes scale with the
 * system display density, which is read once when the class loads.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    public static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    public final int inactiveColor;
    public final int activeColor;

    /**
     * Bottom space added to each item. The dots are drawn half this distance above the parent's
     * bottom edge.
     */
    public final int bottomOffset = (int) (displayDensity * 16);

    public final float scale = displayDensity;
    public final float dotSize = scale * 8;
    public final float dotSpacing = scale * 5;

    public final Interpolator scrollInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * False by default, so no offset or dots appear until setEnable(true).
     */
    public boolean enabled;

    public final Paint paint = new Paint();

    public CirclePagerIndicatorDecoration(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        // A one-density-unit stroke outlines the inactive dots.
        paint.setStrokeWidth(scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public static CirclePagerIndicatorDecoration getProductImagesInstance(@NonNull Context context) {
        @ColorInt
        final int color = UIUtils.getColor(context, R.color.text_color_headline_3);
        // Both colours are the same, so the active dot differs only by being filled.
        return new CirclePagerIndicatorDecoration(color, color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // When disabled, the offsets set by super stay as they are.
        if (!enabled) return;

        outRect.bottom = bottomOffset;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (!enabled) return;

        // An adapter must be set, or this call throws.
        int adapterItemCount = parent.getAdapter().getItemCount();

        // Total row width. For example, 3 items at density 2 give 3 × 16 + 2 × 10 = 68 px.
        float dotsWidth = dotSize * adapterItemCount + Math.max(0, adapterItemCount - 1) * dotSpacing;
        // left is the x of the first dot's centre, because circles are drawn centred on the given
        // point.
        float left = (parent.getWidth() - dotsWidth) / 2f;
        float top = parent.getHeight() - bottomOffset / 2f;

        drawInactiveDots(canvas, left, top, adapterItemCount);
        // Requires a LinearLayoutManager; any other layout manager throws ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        // With no visible item, only the outlines are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left1 = activeChild.getLeft();
        int width = activeChild.getWidth();
        activeChild.getRight();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = scrollInterpolator.getInterpolation(left1 * -1 / (float) width);
        drawActiveDot(canvas, left, top, activePosition, progress);
    }

    public final void drawInactiveDots(Canvas canvas, float left, float top, int adapterItemCount) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        float start = left;
        paint.setColor(inactiveColor);
        paint.setStyle(Paint.Style.STROKE);

        // One outline per adapter item, each one slot (dot size plus spacing) right of the
        // previous one.
        for (int i = 0; i < adapterItemCount; i++) {
            canvas.drawCircle(start, top, dotSize / 2f, paint);
            start += itemWidth;
        }
    }

    public final void drawActiveDot(Canvas canvas, float left, float top, int activePosition, float progress) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        paint.setColor(activeColor);
        // The filled style sets the active dot apart from the outlines drawn earlier in the same
        // pass.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (progress == 0) {
            float highlightStart = left + (itemWidth * activePosition);
            canvas.drawCircle(highlightStart, top, dotSize / 2f, paint);
        } else {
            // Moves the dot toward the next slot by progress times one slot width. For example,
            // progress 0.5 at density 2 adds 13 px.
            float highlightStart = left + (itemWidth * activePosition) + (dotSize * progress + dotSpacing * progress);
            canvas.drawCircle(highlightStart, top, dotSize / 2f, paint);
        }
    }

    public void setEnable(boolean enable) {
        // Takes effect on the next layout or draw pass; this method does not request one.
        enabled = enable;
    }
}
