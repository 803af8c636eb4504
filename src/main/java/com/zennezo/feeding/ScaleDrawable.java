package com.zennezo.feeding;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.zennezo.ui.feeding.FeedingUtils;

/**
 * Base implementation for scale drawable.
 */
public abstract class ScaleDrawable extends Drawable {
    /**
     * The drawable's bounds minus padding. It is recomputed only in onBoundsChange, so a
     * setPadding() call takes effect at the next bounds change.
     */
    final @NonNull Rect contentBounds;

    @Px
    private int paddingLeft;
    @Px
    private int paddingTop;
    @Px
    private int paddingRight;
    @Px
    private int paddingBottom;

    private double markVolumeStep;
    private double maxVolume;

    protected ScaleDrawable() {
        contentBounds = new Rect();
    }

    /**
     * Draw a single mark of the scale.
     *
     * @param canvas       Canvas object.
     * @param paddedLeft   The left position with padding applied.
     * @param paddedTop    The top position with padding applied.
     * @param paddedRight  The right position with padding applied.
     * @param paddedBottom The bottom position with padding applied.
     * @param volume       The vertical position of the mark.
     * @param position     The index of the mark from the bottom.
     */
    protected abstract void drawMark(Canvas canvas,
                                     float paddedLeft,
                                     float paddedTop,
                                     float paddedRight,
                                     float paddedBottom,
                                     float volume,
                                     int position);

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect contentBounds = this.contentBounds;
        final double maxVolume = this.maxVolume;
        final double volumeStep = markVolumeStep;
        // Avoid an endless loop
        if ((maxVolume > 0) && (volumeStep > 0)) {
            // Pixels per mark. For maxVolume 240, step 30 and content height 480: 30/240*480 = 60
            // px, giving marks at bottom, bottom-60 … top, which is 9 marks with positions 0 to 8.
            final float markVolumeStep =
                    (float) (volumeStep / maxVolume) * contentBounds.height();

            int markCounter = 0;
            // The isEqual check allows for float drift from repeated subtraction, so the top mark
            // is still drawn. The loop value passed as volume is a Y coordinate, not a volume.
            for (float i = contentBounds.bottom;
                 markVolumeStep > 0
                         && (i > contentBounds.top || FeedingUtils.isEqual(i, contentBounds.top));
                 i -= markVolumeStep) {
                drawMark(canvas,
                        contentBounds.left,
                        contentBounds.top,
                        contentBounds.right,
                        contentBounds.bottom,
                        i,
                        markCounter++);
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        contentBounds.set(bounds.left + paddingLeft,
                bounds.top + paddingTop,
                bounds.right - paddingRight,
                bounds.bottom - paddingBottom);
    }

    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        if ((paddingLeft != left)
                || (paddingTop != top)
                || (paddingRight != right)
                || (paddingBottom != bottom)) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;

            invalidateSelf();
        }
    }

    /**
     * Set volume in ml.
     *
     * @param maxVolume amount of volume available on the ruler in ml.
     * @param volumeStep step with which marks should be drawn in ml.
     * @return true if changed, false otherwise.
     */
    public boolean setVolume(double maxVolume, double volumeStep) {
        // A tolerant comparison, so values differing only by rounding do not trigger a redraw.
        if (!FeedingUtils.isEqual(this.maxVolume, maxVolume)
                || !FeedingUtils.isEqual(this.markVolumeStep, volumeStep)) {
            this.maxVolume = maxVolume;
            markVolumeStep = volumeStep;
            invalidateSelf();
            return true;
        }

        return false;
    }

    /**
     * Step for each mark in ml.
     * @return the value.
     */
    public double getMarkVolumeStep() {
        return markVolumeStep;
    }

    /**
     * Maximum volume on the ruler
     * @return the value.
     */
    public double getMaxVolume() {
        return maxVolume;
    }
}
