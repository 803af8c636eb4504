/*
 * Draws a wrapped drawable centred in its bounds and, while a timer runs, a ring over it. The ring
 * has a full-circle track and a progress arc. onBoundsChange works out the ring geometry once per
 * size change. draw reuses one stroke Paint, recolouring it for the track and then the arc.
 * setProgress redraws only when the fraction really changes.
 */
package com.zennezo.ui.feeding;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.CommonUtils;

public class TimerCircleProgressDrawable extends ContainerDrawable {

    public final Paint paint;

    /**
     * Half the stroke width: the ring's centre line sits this far inside the bounds so the whole
     * stroke stays visible.
     */
    public final float strokeHalfWidth;

    public final int trackColor;
    public final int progressColor;

    public final RectF arcBounds = new RectF();

    public float progress;
    public float outerRadius;
    public float centerX;
    public float centerY;

    public boolean running;

    /**
     * The alpha last given to setAlpha, 0 to 255; draw scales each ring colour's own alpha by it.
     */
    private int ringAlpha = 255;

    public TimerCircleProgressDrawable(@NonNull Drawable contents,
                                int strokeWidth,
                                int progressColor,
                                int trackColor) {
        super(contents, Gravity.CENTER);

        this.strokeHalfWidth = ((float)strokeWidth) / 2;
        this.progressColor = progressColor;
        this.trackColor = trackColor;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        paint = p;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Radius of the stroke's centre line, e.g. 100x80 bounds with an 8 px stroke give 80/2 - 4
        // = 36.
        this.outerRadius = (Math.min(bounds.width(), bounds.height()) / 2f) - this.strokeHalfWidth;
        this.centerX = bounds.exactCenterX();
        this.centerY = bounds.exactCenterY();
        // Shift the arc bounds inwards by half the stroke so the ring is not clipped.
        this.arcBounds.set(
                this.centerX - this.outerRadius,
                this.centerY - this.outerRadius,
                this.centerX + this.outerRadius,
                this.centerY + this.outerRadius);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // The contents are always drawn; the track and arc appear only while running is true.
        if (this.running) {
            Paint p = this.paint;
            p.setColor(this.trackColor);
            // Integer scaling, e.g. a track alpha of 128 with ringAlpha 128 gives 128*128/255 =
            // 64.
            p.setAlpha(Color.alpha(this.trackColor) * this.ringAlpha / 255);
            canvas.drawCircle(this.centerX, this.centerY, this.outerRadius, p);
            p.setColor(this.progressColor);
            p.setAlpha(Color.alpha(this.progressColor) * this.ringAlpha / 255);
            // The sweep starts at -90 degrees (12 o'clock) and runs clockwise; progress 0.25
            // sweeps 90 degrees, and 1 closes the circle.
            canvas.drawArc(this.arcBounds, -90.0f, this.progress * 360.0f, false, p);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.ringAlpha = alpha;
        // draw overwrites the paint's alpha from ringAlpha on every pass, so ringAlpha is what
        // carries this value to the ring.
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        this.paint.setColorFilter(colorFilter);
    }

    @Keep
    public void setProgress(float progress) {
        // Near-equal values change nothing, which skips a redraw when the same fraction is set
        // again.
        if (!CommonUtils.isNearlyEqualFloat(this.progress, progress)) {
            this.progress = progress;
            invalidateSelf();
        }
    }
}
