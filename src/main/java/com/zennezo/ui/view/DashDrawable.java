/*
 * Draws a dashed line as a repeated run of filled rectangles along one axis, horizontal unless
 * VERTICAL is given. The constructor fixes the geometry and draw() tiles the bounds. Each dash
 * starts one period (dash plus gap) after the previous one. Only the paint's color, alpha and
 * filter can change after construction.
 */
package com.zennezo.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DashDrawable extends Drawable {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    public final int orientation;
    public final Paint paint;
    public final int thickness;
    /**
     * Distance from the start of one dash to the start of the next, so dashLength plus the gap.
     */
    public final int period;
    public final int dashLength;

    public DashDrawable(@ColorInt int color, @Px int thickness,
                        @Px int gap, @Px int dashLength) {
        this(HORIZONTAL, color, thickness, gap, dashLength);
    }

    public DashDrawable(@Orientation int orientation, @ColorInt int color, @Px int thickness,
                        @Px int gap, @Px int dashLength) {
        this.orientation = orientation;
        this.paint = new Paint();
        this.paint.setColor(color);
        this.thickness = thickness;
        // The gap itself is not stored; only the period and the dash length are needed to place
        // dashes.
        this.period = dashLength + gap;
        this.dashLength = dashLength;
    }

    @Override
    public int getIntrinsicHeight() {
        // Along the dash axis the drawable reports -1 (MATCH_PARENT), which a Drawable treats as
        // having no intrinsic size, so it stretches to its bounds; across that axis its size is
        // the line thickness.
        return orientation == VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT : thickness;
    }

    @Override
    public int getIntrinsicWidth() {
        return orientation == VERTICAL ? thickness : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The loop shifts the canvas once per dash, so the matrix is saved here and restored at
        // the end; otherwise later drawing on the same canvas would stay shifted.
        int state = canvas.save();
        Rect bounds = getBounds();
        if (orientation == VERTICAL) {
            // Rounds up so a partial period at the end still gets a dash, e.g. height 25 with
            // period 10 gives ceil(2.5) = 3 dashes at offsets 0, 10 and 20.
            for (int count = (int) Math.ceil((float) bounds.height() / period), i = 0; i < count; i++) {
                canvas.drawRect(bounds.left, bounds.top,
                        bounds.left + thickness, bounds.top + dashLength, paint);
                // Each dash is drawn at the same rectangle while the canvas moves one period
                // further along, which spaces the dashes by dash plus gap.
                canvas.translate(0, period);
            }
        } else {
            // Same count rule on the width, e.g. width 25 with dashLength 6 and gap 4 gives 3
            // dashes covering 0–6, 10–16 and 20–26.
            for (int count = (int) Math.ceil((float) bounds.width() / period), i = 0; i < count; i++) {
                canvas.drawRect(bounds.left, bounds.top,
                        bounds.left + dashLength, bounds.top + thickness, paint);
                canvas.translate(period, 0);
            }
        }
        canvas.restoreToCount(state);
    }
}
