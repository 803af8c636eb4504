/*
 * Draws a bitmap through a BitmapShader as a rounded rectangle. The corner radius is half the
 * shorter side of the bounds, scaled by percentage, so 1 gives round ends and 0 square corners.
 * onBoundsChange centres the bitmap in the bounds at its own size, clips the drawn area to the
 * bounds and moves the shader to match. draw only fills that area.
 */
package com.zennezo.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.annotation.Keep;

import com.zennezo.utils.CommonUtils;

/**
 * Drawable which draws Bitmap with round corners
 */
public class CircleDrawable extends Drawable {

    public final int bitmapWidth;

    public final int bitmapHeight;

    public final Rect bitmapBounds = new Rect();

    public final RectF circleBounds = new RectF();

    public float radius;

    public float percentage = 1.0F;

    public final Paint paint = new Paint();

    public final Matrix shaderMatrix;

    public CircleDrawable(Bitmap bitmap) {
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        shaderMatrix = new Matrix();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapBounds.set(0, 0, bitmapWidth, bitmapHeight);
    }

    @Override
    public final void draw(Canvas canvas) {
        float radius = this.radius * percentage;
        canvas.drawRoundRect(circleBounds, radius, radius, paint);
    }

    @Override
    public final int getOpacity() {
        // Pixels outside the rounded corners stay transparent, so the drawable reports itself
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        radius = Math.min(bounds.width(), bounds.height()) / 2F;
        // Example: 100x100 bounds and a 200x150 bitmap centre it at (-50, -25, 150, 125). The
        // shader shifts by (-50, -25), so the bitmap's middle meets the bounds' middle. Clipping
        // leaves (0, 0, 100, 100), and the radius is 50.
        Gravity.apply(Gravity.CENTER, bitmapWidth, bitmapHeight, bounds, bitmapBounds);
        this.shaderMatrix.setTranslate(bitmapBounds.left, bitmapBounds.top);
        Gravity.applyDisplay(Gravity.DISPLAY_CLIP_VERTICAL | Gravity.DISPLAY_CLIP_HORIZONTAL, bounds, bitmapBounds);
        circleBounds.set(bitmapBounds);
        Matrix shaderMatrix = this.shaderMatrix;
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Keep
    public float getPercentage() {
        return percentage;
    }

    @Keep
    public void setPercentage(float percentage) {
        // A nearly equal value skips the redraw.
        if (!CommonUtils.isNearlyEqualFloat(this.percentage, percentage)) {
            this.percentage = percentage;
            invalidateSelf();
        }
    }
}
