/*
 * LayerDrawable that schedules itself as a Runnable. Each run starts a 400 ms accelerating
 * animation of the animationProgress property from 0 to 1, then schedules the next run 4900 ms
 * later, so pulses repeat until unscheduled. Hiding the drawable unschedules it, which also
 * cancels a running animator.
 */
package com.zennezo.ui.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Keep;

public class CoachPulseDrawable extends LayerDrawable implements Runnable {
    public ObjectAnimator pulseAnimator;

    public CoachPulseDrawable(Drawable[] layers) {
        super(layers);
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Layer 0 must be a GradientDrawable; a corner radius of half the bounds' height gives it
        // rounded ends.
        GradientDrawable gd = (GradientDrawable) getDrawable(0);
        gd.setCornerRadius(bounds.height() / 2.0f);
        throw null;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            unscheduleSelf(this);
        }
        return changed;
    }

    @Override // android.graphics.drawable.Drawable
    public final void unscheduleSelf(Runnable what) {
        // Besides removing the pending run, this cancels any running pulse and drops it, so the
        // next run starts a new animator.
        super.unscheduleSelf(what);
        ObjectAnimator objectAnimator = this.pulseAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
            this.pulseAnimator = null;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The animator looks up the property by name, which maps to setAnimationProgress; the
        // setter carries @Keep so it can still be found.
        this.pulseAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f);
        this.pulseAnimator.setDuration(400L);
        this.pulseAnimator.setInterpolator(new AccelerateInterpolator());
        this.pulseAnimator.addListener(new AnimatorListenerAdapter() {});
        this.pulseAnimator.start();
        scheduleSelf(this, SystemClock.uptimeMillis() + 4900);
    }

    @Keep
    public void setAnimationProgress(float f) {
        throw null;
    }
}
