/*
 * Paints a filled rounded bubble with a triangular arrow on one side, sized to the drawable's
 * bounds. onBoundsChange and setArrowLayout rebuild the path through updateShape, and draw only
 * fills the stored path. setArrowLayout and setMargins refresh the padding through updateInsets,
 * and getPadding hands that padding to the host view. arrowSide and arrowAlignment are the state
 * shared by all of these, and getOutline reads the path or rectangle that updateShape last built.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.zennezo.R;

import com.zennezo.commons.utils.CompatibilityUtils;
import androidx.core.content.ContextCompat;
/**
 * Drawable that draws a rounded bubble with an arrow on one of its sides
 */
public final class ArrowBubbleDrawable extends Drawable {
    /**
     * Fills the shape. setAlpha and setColorFilter change it, and getOutline reads its alpha.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int cornerRadius;
    public final int arrowWidth;
    public final int arrowHeight;
    public final int arrowMargin;
    /**
     * Side codes: 0 left, 1 top, 2 right, 3 bottom. Any other value acts as left in updateInsets
     * and updateShape.
     */
    public int arrowSide = 0;
    /**
     * Alignment codes: 0 start, 1 end, 2 center. Any other value acts as start.
     */
    public int arrowAlignment = 0;
    public final Rect margins = new Rect();
    /**
     * Holds arrowHeight on the arrow's side and zero on the other sides, so content never lies
     * under the arrow.
     */
    public final Rect arrowInsets = new Rect();
    /**
     * The sum of margins and arrowInsets, returned by getPadding.
     */
    public final Rect padding = new Rect();
    public final float[] cornerRadii;

    public final Path shapePath = new Path();
    public final Path arrowPath = new Path();
    public final Matrix matrix = new Matrix();
    /**
     * Scratch rectangle, reused on each updateShape call so no object is allocated per layout.
     */
    public final RectF bounds = new RectF();

    // Only needed when the outline is built from a rounded rect instead of the shape path
    // (Outline.setPath needs Android R)
    @Nullable
    public final Rect clipRect = !CompatibilityUtils.HAS_R ?
            new Rect() : null;

    /**
     * Creates a instance from the given {@code context}
     * @param context an instance of {@link Context}
     * @return a new instance of {@link ArrowBubbleDrawable}
     */
    public static ArrowBubbleDrawable fromContext(@NonNull Context context) {
        // The margins set below come from the background padding dimensions, so padding on each
        // side is that dimension plus arrowHeight on the arrow side.
        final int color = ContextCompat.getColor(context, R.color.wte_feeding_theme_liquid);
        final Resources res = context.getResources();
        final int cornerRadius = res.getDimensionPixelSize(R.dimen.notification_corner_radius);
        final int arrowWidth = res.getDimensionPixelSize(R.dimen.notification_arrow_width);
        final int arrowHeight = res.getDimensionPixelSize(R.dimen.notification_arrow_height);
        final int arrowMargin = res.getDimensionPixelSize(R.dimen.notification_arrow_margin);
        final ArrowBubbleDrawable d = new ArrowBubbleDrawable(color, cornerRadius,
                arrowWidth, arrowHeight, arrowMargin);
        final int hPadding = res.getDimensionPixelSize(R.dimen.feeding_counter_measure_background_padding_h);
        final int vPadding = res.getDimensionPixelSize(R.dimen.feeding_counter_measure_background_padding_v);
        d.setMargins(hPadding, vPadding, hPadding, vPadding);
        return d;
    }

    /**
     * Constructor
     * @param color fill color
     * @param cornerRadius corner radius
     * @param arrowWidth     arrow width
     * @param arrowHeight    arrow height
     * @param arrowMargin    arrow margins
     *
     */
    public ArrowBubbleDrawable(
            @ColorInt int color,
            @Px int cornerRadius,
            @Px int arrowWidth,
            @Px int arrowHeight,
            @Px int arrowMargin) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.cornerRadius = cornerRadius;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.arrowMargin = arrowMargin;
        // Eight values: an x and a y radius for each of the four corners, in the order
        // addRoundRect expects.
        this.cornerRadii = new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        };
        // Computes padding before the first bounds change, using the default left side.
        updateInsets();
    }

    /**
     * Recomputes padding only, not the path. For example, margins of 10 on each side, arrowHeight
     * 6 and side top give padding (10, 16, 10, 10).
     */
    public final void updateInsets() {
        final Rect ai = this.arrowInsets;
        final int side = this.arrowSide;
        final int height = this.arrowHeight;
        switch (side) {
            case 1: // top
                ai.set(0, height, 0, 0);
                break;
            case 2: // right
                ai.set(0, 0, height, 0);
                break;
            case 3: // bottom
                ai.set(0, 0, 0, height);
                break;
            default: // left
                ai.set(height, 0, 0, 0);
        }
        final Rect ei = this.margins;
        this.padding.set(
                ei.left + ai.left,
                ei.top + ai.top,
                ei.right + ai.right,
                ei.bottom + ai.bottom);
    }

    /**
     * Returns the arrow's start along the side whose length is oneOfMeasure. Start and end keep
     * clear of the corner radius plus arrowMargin. For example, length 200, arrowWidth 20,
     * cornerRadius 8 and arrowMargin 4 give end 168, center 90 and start 12.
     */
    public final float computeArrowOffset(int oneOfMeasure) {
        switch (arrowAlignment) {
            case 1: // end
                return oneOfMeasure - arrowWidth - cornerRadius - arrowMargin;
            case 2: // center
                return (oneOfMeasure - arrowWidth) / 2f;
            default: // start
                return cornerRadius + arrowMargin;
        }
    }

    public final void updateShape(int w, int h) {
        // Empty bounds keep the previous path and clipRect.
        if (w <= 0 || h <= 0) {
            return;
        }
        final int arrowWidth = this.arrowWidth;
        final int arrowHeight = this.arrowHeight;
        final Path arrowPath = this.arrowPath;
        // Builds a triangle with its base on y = 0 and its apex at (arrowWidth/2, arrowHeight), so
        // unrotated it points down, which fits the bottom side.
        arrowPath.reset();
        arrowPath.lineTo(arrowWidth, 0);
        arrowPath.lineTo(arrowWidth / 2f, arrowHeight);
        arrowPath.lineTo(0, 0);
        arrowPath.close();

        final Matrix m = matrix;
        final Path path = shapePath;
        m.reset();
        path.reset();

        final float rectLeft;
        final float rectTop;
        final float rectWidth;
        final float rectHeight;
        final float arrowOffsetX;
        final float arrowOffsetY;
        final float rotation;
        // The rectangle gives up arrowHeight on the arrow's side, and the arrow's bounding box is
        // placed in that freed strip. For example, w 100, h 50, arrowHeight 6 and side bottom give
        // rect (0, 0, 100, 44) with the arrow's top-left at (computeArrowOffset(100), 44).
        switch (arrowSide) {
            case 1: // top
                arrowOffsetX = computeArrowOffset(w);
                arrowOffsetY = 0f;
                rectLeft = 0f;
                rectTop = arrowHeight;
                rectWidth = w;
                rectHeight = h - arrowHeight;
                rotation = -180f;
                break;
            case 2: // right
                rectWidth = w - arrowHeight;
                arrowOffsetX = rectWidth;
                arrowOffsetY = computeArrowOffset(h);
                rectLeft = 0f;
                rectTop = 0f;
                rectHeight = h;
                rotation = -90f;
                break;
            case 3: // bottom
                arrowOffsetX = computeArrowOffset(w);
                rectHeight = h - arrowHeight;
                arrowOffsetY = rectHeight;
                rectLeft = 0f;
                rectTop = 0f;
                rectWidth = w;
                rotation = 0f;
                break;
            default: // left
                arrowOffsetX = 0f;
                arrowOffsetY = computeArrowOffset(h);
                rectLeft = arrowHeight;
                rectTop = 0f;
                rectWidth = w - arrowHeight;
                rectHeight = h;
                rotation = 90f;
        }
        final RectF bounds = this.bounds;
        arrowPath.computeBounds(bounds, true);
        // Rotating about the triangle's own center sets its direction: -180 up, -90 right, 90
        // left. After rotation the box is arrowHeight wide and arrowWidth tall for side arrows.
        m.postRotate(rotation, bounds.centerX(), bounds.centerY());
        arrowPath.transform(m);
        // Bounds are measured again because rotation moves the box. The offset then puts its
        // top-left exactly at the chosen point.
        arrowPath.computeBounds(bounds, true);
        arrowPath.offset(arrowOffsetX - bounds.left, arrowOffsetY - bounds.top);
        final float rectRight = rectLeft + rectWidth;
        final float rectBottom = rectTop + rectHeight;
        path.addRoundRect(
                rectLeft, rectTop,
                rectRight, rectBottom,
                cornerRadii,
                Path.Direction.CW);
        // The arrow only shares an edge with the rectangle, so XOR gives their union.
        path.op(arrowPath, Path.Op.XOR);
        final Rect r = clipRect;
        if (r != null) {
            // Truncated to ints for Outline.setRoundRect, and set only when clipRect exists.
            r.set((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(shapePath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The bubble does not cover its whole bounds, so it is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        final Rect r = clipRect;
        if (r != null) {
            // This outline is the rectangle alone, so shadows and clipping leave out the arrow.
            outline.setRoundRect(r, cornerRadius);
        } else {
            outline.setPath(shapePath);
        }
        // Maps paint alpha 0..255 to 0..1. For example, 128 gives about 0.5.
        outline.setAlpha(paint.getAlpha() / 255f);
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        padding.set(this.padding);
        padding.toString();
        // Returning true tells the host view to use this padding.
        return true;
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        // Rebuilds the shape whenever the bounds change, so it always matches the current size.
        updateShape(bounds.width(), bounds.height());
    }

    /**
     * Set the arrow side
     * @param side 0 for left, 1 for top, 2 for right, 3 for bottom
     * @param alignment 0 for start, 1 for end, 2 for center
     */
    public final void setArrowLayout(int side, int alignment) {
        // Does nothing when neither value changes. Otherwise both padding and path are rebuilt
        // from the current bounds before the redraw.
        if (arrowSide != side || arrowAlignment != alignment) {
            arrowSide = side;
            arrowAlignment = alignment;
            updateInsets();
            updateShape(getBounds().width(), getBounds().height());
            invalidateSelf();
        }
    }

    /**
     * Set margins in pixels
     * @param left left margin
     * @param top  top margin
     * @param right right margin
     * @param bottom bottom margin
     */
    public final void setMargins(int left, int top, int right, int bottom) {
        final Rect m = this.margins;
        // Margins change only padding, so the path is not rebuilt here.
        if (m.left != left || m.top != top || m.right != right || m.bottom != bottom) {
            m.set(left, top, right, bottom);
            updateInsets();
            invalidateSelf();
        }
    }
}
