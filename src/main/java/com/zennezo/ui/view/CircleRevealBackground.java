/*
 * Animates filled circles that expand and fade. Over ANIMATION_DURATION milliseconds, each queued
 * reveal grows from its start radius to its end radius while its alpha falls from the base alpha
 * to zero. reveals maps each circle to its elapsed time in milliseconds, and a negative value
 * means a delay is still pending. The TimeAnimator callback advances every entry, drops finished
 * ones and invalidates; draw then renders each started entry from its elapsed time. Callers queue
 * reveals with drawCircularReveal and then call startAnimation; the animation stops itself once
 * the map is empty.
 */
package com.zennezo.ui.view;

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
import androidx.core.util.ObjectsCompat;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CircleRevealBackground extends Drawable implements TimeAnimator.TimeListener {
    /**
     * Insertion order sets paint order, so later reveals draw over earlier ones. Circles with the
     * same four floats are equal keys, so queuing a duplicate only resets that entry's time.
     */
    public final Map<RevealCircle, Long> reveals = new LinkedHashMap<>();
    public final TimeAnimator timeAnimator = new TimeAnimator();
    public final FloatEvaluator floatEvaluator = new FloatEvaluator();
    public final IntEvaluator intEvaluator = new IntEvaluator();

    public Paint paint;
    public boolean animating;
    /**
     * Base alpha that every reveal fades from; it is taken from the colour's alpha and replaced by
     * setAlpha.
     */
    public int alpha;

    public CircleRevealBackground(@ColorInt int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        alpha = Color.alpha(color);
        timeAnimator.setTimeListener(this);
    }

    public final void drawReveal(Canvas canvas, RevealCircle reveal, float radius, int alpha) {
        // The paint's alpha is overwritten for each circle, so the drawable's overall alpha lives
        // in the alpha field, not in the paint.
        paint.setAlpha(alpha);
        canvas.drawCircle(reveal.centerX, reveal.centerY, radius, paint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        for (Map.Entry<RevealCircle, Long> entry: reveals.entrySet()) {
            final RevealCircle reveal = entry.getKey();
            final long duration = entry.getValue();

            // A negative value is a start delay not yet used up, so that circle is not drawn yet.
            if (duration < 0) {
                continue;
            }

            // Entries past the duration but not yet removed are clamped to fraction 1. At 200 ms,
            // a reveal from radius 0 to 100 with base alpha 255 draws radius 50 and alpha 255 +
            // (int)(-127.5) = 128.
            final float fraction = Math.min(1f, duration / (float) ANIMATION_DURATION);

            final float currentRadius = floatEvaluator.evaluate(
                    fraction, reveal.startRadius, reveal.endRadius);
            final int currentAlpha = intEvaluator.evaluate(fraction, this.alpha, 0);
            log("------ draw: reveal=" + reveal + ", currentRadius: " + currentRadius);
            drawReveal(canvas, reveal, currentRadius, currentAlpha);
        }
    }

    public void drawCircularReveal(float centerX, float centerY, float startRadius, float endRadius) {
        drawCircularReveal(centerX, centerY, startRadius, endRadius, 0L);
    }

    public void drawCircularReveal(float centerX, float centerY, float startRadius, float endRadius, long startTime) {
        // The start time is stored negated as a delay; 100 becomes -100, so drawing begins after
        // about 100 ms of animator ticks.
        reveals.put(new RevealCircle(centerX, centerY, startRadius, endRadius), -startTime);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        log("animation update: totalTime=" + totalTime + ", delta: " + deltaTime);

        for (Iterator<Map.Entry<RevealCircle, Long>> iterator = reveals.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<RevealCircle, Long> entry = iterator.next();
            final RevealCircle reveal = entry.getKey();
            final long duration = entry.getValue();

            // An entry is removed only once its time is strictly greater than the duration, so an
            // entry at exactly 400 ms stays for one more tick and is drawn at fraction 1 with
            // alpha 0.
            if (duration > ANIMATION_DURATION) {
                iterator.remove();
                log("--- reveal update: reveal=" + reveal + " COMPLETED: " + duration);
            } else {
                final long d = duration + deltaTime;
                // A delay that crosses zero restarts at 0 and drops the overshoot: -10 + 16 gives
                // 0, not 6, while -100 + 16 gives -84 and keeps waiting.
                final long newDuration = (duration < 0 && d > 0) ? 0L : d;
                entry.setValue(newDuration);
                log("--- reveal update: reveal=" + reveal + ", duration: " + newDuration);
            }
        }

        // Once every reveal has finished, the animator is cancelled so ticks do not continue with
        // nothing to draw.
        if (reveals.isEmpty()) {
            stopAnimation();
        }

        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The new value also becomes the base alpha for the fade of reveals drawn from now on.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void startAnimation() {
        // The animating flag keeps repeated calls from restarting a running animator.
        if (!animating) {
            log("START ANIMATION");
            animating = true;
            timeAnimator.start();
        }
    }

    public void stopAnimation() {
        if (animating) {
            log("STOP ANIMATION");
            timeAnimator.cancel();
            animating = false;
            // Stopping drops every reveal, including ones still waiting on a delay.
            reveals.clear();
            invalidateSelf();
        }
    }

    public static void log(String message) {
    }

    public static final long ANIMATION_DURATION = 400; // ms

    /**
     * A value key for reveals; equality and hashing use all four floats.
     */
    public static class RevealCircle {
        public float centerX;
        public float centerY;
        public float startRadius;
        public float endRadius;

        public RevealCircle(float centerX, float centerY, float startRadius, float endRadius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RevealCircle that = (RevealCircle) o;
            return Float.compare(that.centerX, centerX) == 0 &&
                    Float.compare(that.centerY, centerY) == 0 &&
                    Float.compare(that.startRadius, startRadius) == 0 &&
                    Float.compare(that.endRadius, endRadius) == 0;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(centerX, centerY, startRadius, endRadius);
        }

        @Override
        public String toString() {
            return "CR{" +
                    "x=" + centerX +
                    ", y=" + centerY +
                    ", sr=" + startRadius +
                    ", er=" + endRadius +
                    '}';
        }
    }
}
