/*
 * Draws a loading shimmer: a rounded gradient shape whose repeating linear gradient is slid across
 * it by an endlessly repeating, linear ObjectAnimator. The animator drives setProgress through the
 * "progress" property, which stores an offset. draw shifts the canvas by that offset and draws the
 * shape shifted back, so only the gradient moves. setVisible starts the animator or pauses it and
 * remembers its play time.
 */
package com.zennezo.ui.view;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.ui.widgets.RoundedGradientDrawable;

import util.IntValueHelper;

public class GradientLoadingDrawable extends RoundedGradientDrawable {

    /**
     * Scratch objects reused on every frame, so draw and setProgress allocate nothing.
     */
    public final FloatEvaluator floatEvaluator = new FloatEvaluator();
    public final RectF rectBuffer = new RectF();
    public final Path pathBuffer = new Path();
    /**
     * The "progress" name reaches setProgress by reflection, which is why that setter is kept.
     */
    public final ObjectAnimator progressAnimator;

    public float offsetX;
    public float offsetY;
    public boolean running;
    /**
     * Play time saved when hidden, used to resume from the same point.
     */
    public long pausedPlayTime;

    /**
     * Takes positions first, unlike the other constructor, yet both hand colors first to super;
     * the cycle is fixed at 1500 ms.
     */
    public GradientLoadingDrawable(float[] positions, @ColorInt int[] colors) {
        super(colors, positions, 8);
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(1500);
    }

    /**
     * The gradient of these colors at these stops, drawn in the given direction (the two-argument
     * form draws TL_BR) and slid across once every durationMillis.
     */
    public GradientLoadingDrawable(@ColorInt int[] colors, float[] positions,
                                   GradientDrawable.Orientation orientation, long durationMillis) {
        // Passes the orientation's ordinal plus one, so ordinal 0 becomes 1.
        super(colors, positions, orientation.ordinal() + 1);
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(durationMillis);
    }

    /**
     * Starts the sweep as becoming visible does, from its start when restart is set.
     */
    public final void startAnimation(boolean restart) {
        setVisible(true, restart);
    }

    @Override
    public final LinearGradient createGradient(int x0, int y0,
                                               int x1, int y1,
                                               int[] colors,
                                               float[] positions) {
        // REPEAT tiling fills the area the shift uncovers with another copy of the gradient, so no
        // edge colour is smeared across it.
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.REPEAT);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        canvas.save();

        // For example, with offsetX 30 the canvas moves 30 px right and the shape is drawn 30 px
        // left, so it stays put while the shader moves 30 px.
        canvas.translate(offsetX, offsetY);

        final Path path = this.path;
        final Paint paint = this.paint;

        if (path != null) {
            final Path buffer = pathBuffer;
            path.offset(-offsetX, -offsetY, buffer);
            canvas.drawPath(buffer, paint);
        } else {
            final RectF rect = rectBuffer;
            rect.set(getBounds());
            rect.offset(-offsetX, -offsetY);
            canvas.drawRect(rect, paint);
        }

        // Undoes the translation so it does not affect drawing that follows.
        canvas.restore();
    }

    @Override
    public final void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        // Recomputes the offsets for the new size at the animator's current fraction, so a resize
        // does not make the sweep jump.
        setProgress(progressAnimator.getAnimatedFraction());
    }

    @Keep
    public void setProgress(float progress) {
        final Rect bounds = getBounds();
        // Moves the gradient along the direction given by the orientation
        switch (IntValueHelper.ordinal(orientation)) {
            case 0:
                offsetX = 0;
                offsetY = floatEvaluator.evaluate(progress, 0, bounds.height());
                break;
            case 1:
                offsetX = floatEvaluator.evaluate(progress, bounds.width(), 0);
                offsetY = floatEvaluator.evaluate(progress, 0, bounds.height());
                break;
            case 2:
                offsetX = floatEvaluator.evaluate(progress, bounds.width(), 0);
                offsetY = 0;
                break;
            case 3:
                offsetX = floatEvaluator.evaluate(progress, bounds.width(), 0);
                offsetY = floatEvaluator.evaluate(progress, bounds.height(), 0);
                break;
            case 4:
                offsetX = 0;
                offsetY = floatEvaluator.evaluate(progress, bounds.height(), 0);
                break;
            case 5:
                offsetX = floatEvaluator.evaluate(progress, 0, bounds.width());
                offsetY = floatEvaluator.evaluate(progress, bounds.height(), 0);
                break;
            case 7:
                offsetX = floatEvaluator.evaluate(progress, 0, bounds.width());
                offsetY = floatEvaluator.evaluate(progress, 0, bounds.height());
                break;
            default:
                offsetX = floatEvaluator.evaluate(progress, 0, bounds.width());
                offsetY = 0;
                break;
        }
        // Schedules a redraw with the new offsets.
        invalidateSelf();
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        ObjectAnimator animator = progressAnimator;
        if (visible) {
            // The running flag makes repeated show or hide calls no-ops. A show without restart
            // seeks to pausedPlayTime before starting.
            if (!running) {
                running = true;
                if (!restart) {
                    animator.setCurrentPlayTime(pausedPlayTime);
                }
                animator.start();
            }
        } else {
            if (running) {
                running = false;
                // A hide with restart sets the saved time to 0, so the next show starts the sweep
                // from the beginning.
                pausedPlayTime = restart ? 0 : animator.getCurrentPlayTime();
                animator.cancel();
            }
        }
        return super.setVisible(visible, restart);
    }
}
