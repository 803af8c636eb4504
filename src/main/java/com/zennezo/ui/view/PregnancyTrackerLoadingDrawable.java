/*
 * Drawable that fills a circle, centered in its bounds with a radius of half the shorter side,
 * using a diagonal gradient of two colors. The gradient is built once on the unit square.
 * onBoundsChange stretches it through a local matrix and recomputes the center and radius, so draw
 * only reads stored values. Color filters go to the paint, and the opacity is always reported as
 * translucent.
 */
package com.zennezo.ui.view;

import androidx.core.content.ContextCompat;
import android.animation.FloatEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

public class PregnancyTrackerLoadingDrawable extends Drawable {
    public final Matrix matrix;
    public final Paint paint;
    public final LinearGradient gradient;
    /**
     * centerX, centerY and radius are set only in onBoundsChange. Before bounds arrive they are 0,
     * and the circle has zero radius.
     */
    public int centerX;
    public int centerY;
    public float radius;

    public PregnancyTrackerLoadingDrawable(Context context) {
        new FloatEvaluator();
        int c0 = ContextCompat.getColor(context, 2131101299);
        int c1 = ContextCompat.getColor(context, 2131101298);
        // The first color sits at both ends and the second in the middle, so along the diagonal
        // the colors run c0 to c1 and back to c0.
        int[] colors = {c0, c1, c0};
        float[] positions = {0f, 0.5f, 1f};
        // The gradient is defined from (0,0) to (1,1) so the local matrix can stretch it to any
        // bounds. REPEAT tiles it past that segment.
        gradient = new LinearGradient(0f, 0f, 1f, 1f, colors, positions, Shader.TileMode.REPEAT);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(gradient);
    }


    @Keep
    public void setProgress(float progress) {
    }

    @Override
    public final void draw(Canvas canvas) {
        // Uses the center and radius computed in onBoundsChange, with the gradient supplied by the
        // paint's shader.
        canvas.drawCircle(centerX - 0f, centerY - 0f, radius, paint);

    }

    @Override
    public final void setAlpha(int alpha) {
        // NOOP
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        // Redraws so the new filter takes effect.
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        // Translucent, because pixels outside the circle are left untouched.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Matrix matrix = this.matrix;
        // Bounds of 200x100 at the origin stretch the gradient from (0,0) to (200,100).
        matrix.setScale(bounds.width(), bounds.height());
        // Translating after scaling moves the gradient start to the bounds' corner: left 10 and
        // top 20 start it at (10, 20).
        matrix.postTranslate(bounds.left, bounds.top);
        gradient.setLocalMatrix(matrix);
        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // Half the shorter side keeps the circle inside the bounds: 200x100 at the origin gives
        // radius 50 at center (100, 50).
        radius = Math.min(bounds.width(), bounds.height()) / 2f;
    }
}
