/*
 * Draws the container background and, over it, a rounded rectangle filled from the left edge
 * across a share of the width given in percent. updateRollup sets the fill color and the percent.
 * The rectangle is recomputed whenever the percent or the bounds change, and draw paints it.
 */
package com.zennezo.ui.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.CommonUtils;
import androidx.core.content.ContextCompat;
/**
 * Rectangle rollup background with rounded corner.
 */
class AnswerRollupBackground extends ContainerDrawable {
    /**
     * Holds absolute coordinates within the bounds, so onBoundsChange must recompute it.
     */
    public final RectF rollupRect = new RectF();
    public final float cornerRadius;
    public final float minRollupWidth;
    public final Paint paint;
    public float rollupPercent = 0f;

    public final int expandedColor;
    public final int collapsedColor;

    public AnswerRollupBackground(Context context) {
        super(CommonUtils.getDrawableCompat(context, 2131231952), Gravity.FILL);
        cornerRadius = context.getResources().getDimension(2131166929);
        // This is twice the corner radius, so a non-empty fill is never narrower than its two
        // rounded ends.
        minRollupWidth = cornerRadius * 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
        expandedColor = ContextCompat.getColor(context, 2131099687);
        collapsedColor = ContextCompat.getColor(context, 2131099686);
    }

    @Keep
    private void setRollup(float value) {
        rollupPercent = value;
        updateRollupBounds(getBounds());
        invalidateSelf();
    }

    /**
     * The color is set before setRollup, so the invalidateSelf call inside it redraws in the new
     * color.
     */
    public void updateRollup(float rollup, boolean isNextSet) {
        // Update fill color
        paint.setColor(isNextSet ? expandedColor : collapsedColor);
        // Update fill width relative to the container's bounds and the designated percent.
        setRollup(rollup);
    }

    public void updateRollupBounds(Rect bounds) {
        // The width is a percent of the bounds: 25 on 400px bounds gives 100px. Below
        // minRollupWidth, a positive percent is raised to that width, so 2% of 400 (8px) becomes
        // 16px with a radius of 8. Zero or a negative percent gives no fill. Values above 100 are
        // not capped.
        float rollupWidth = rollupPercent / 100 * bounds.width();
        if (rollupWidth < minRollupWidth) {
            rollupWidth = rollupPercent > 0 ? minRollupWidth : 0;
        }
        rollupRect.set(bounds.left, bounds.top, bounds.left + rollupWidth, bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRoundRect(rollupRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateRollupBounds(bounds);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The outline follows the container drawable, not the fill, so shadows and clipping take its
     * shape.
     */
    @Override
    public void getOutline(@NonNull Outline outline) {
        getDrawable().getOutline(outline);
    }
}
