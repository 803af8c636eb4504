/*
 * Draws circles that grow and fade out, each over 400 ms. Every RevealCircle maps to its elapsed
 * milliseconds, kept in insertion order, and a negative value is a start delay. On each
 * TimeAnimator frame, every entry is advanced by the frame delta and finished ones are dropped.
 * The animator is cancelled once none remain, and the drawable is invalidated so draw renders each
 * started circle. Its radius is interpolated from start to end and its alpha from the base alpha
 * to zero.
 */
package app.ui.widgets;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.TimeAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CircleRippleDrawable extends Drawable implements TimeAnimator.TimeListener {
    private static final long ANIMATION_DURATION = 400L;
    /**
     * Keys compare by value, so putting a circle equal to one already present replaces its elapsed
     * time; it does not add a second ripple.
     */
    public final LinkedHashMap<RevealCircle, Long /*ms*/> animations;
    public final TimeAnimator timeAnimator;
    public final FloatEvaluator floatEvaluator;
    public final IntEvaluator intEvaluator;
    public final Paint paint;
    /**
     * The base alpha each circle fades from. It is taken from the constructor colour and replaced
     * by setAlpha.
     */
    public int alpha;
    public boolean running;

    public CircleRippleDrawable(@ColorInt int color) {
        this.animations = new LinkedHashMap<>();
        this.timeAnimator = new TimeAnimator();
        this.floatEvaluator = new FloatEvaluator();
        this.intEvaluator = new IntEvaluator();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.alpha = Color.alpha(color);
        this.timeAnimator.setTimeListener(this);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        final LinkedHashMap<RevealCircle, Long> animations = this.animations;
        for (final Iterator<Map.Entry<RevealCircle, Long>> it = animations.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<RevealCircle, Long> entry = it.next();
            final long cumutative = entry.getValue();
            // An entry is removed only on the tick after it passes 400. For example, 390 plus a 16
            // ms delta gives 406, which is drawn once at fraction 1 (end radius, alpha 0) before
            // removal.
            if (cumutative > ANIMATION_DURATION) {
                // Animation is over
                it.remove();
            } else {
                long newCumutative = cumutative + deltaTime;
                // Clamping keeps a delayed circle from skipping ahead. For example, -10 plus a 16
                // ms delta would give 6, but it starts at 0 so the first drawn frame shows the
                // start radius.
                if (cumutative < 0L && newCumutative > 0L) {
                    // Delayed
                    newCumutative = 0L;
                }
                entry.setValue(newCumutative);
            }
        }
        // The animator is cancelled only when the running flag is set; an empty map with the flag
        // clear just invalidates.
        if (animations.isEmpty() && this.running) {
            this.timeAnimator.cancel();
            this.running = false;
            animations.clear();
            invalidateSelf();
        }

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        for (Map.Entry<RevealCircle, Long> entry : this.animations.entrySet()) {
            final RevealCircle circle = entry.getKey();
            final long timeMs = entry.getValue();
            if (timeMs < 0L) {
                // Delayed
                continue;
            }
            // For example, at 200 ms the fraction is 0.5, so the radius is halfway between start
            // and end. With a base alpha of 255, IntEvaluator gives 255 + (int)(0.5 × -255) = 128.
            final float fraction = Math.min(1f, timeMs / (float) ANIMATION_DURATION);
            final float radius = this.floatEvaluator.evaluate(fraction, circle.startRadius, circle.endRadius);
            final int alpha = this.intEvaluator.evaluate(fraction, this.alpha, 0);
            final Paint paint = this.paint;
            // The shared paint is overwritten for each circle, so after a draw it holds the last
            // circle's alpha rather than the value given to setAlpha.
            paint.setAlpha(alpha);
            canvas.drawCircle(circle.startX, circle.startY, radius, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter filter) {
        this.paint.setColorFilter(filter);
        invalidateSelf();
    }
}
