/*
 * Draws a circular stroke around a target rectangle, which can come from a View's position plus
 * its translation, a Rect, or raw coordinates. Call setBorderWidth before moveTo, because moveTo
 * reads borderWidth and halfBorderWidth to size the circle and pad the drawable's bounds; a later
 * width change alters only the stroke, not the path. draw strokes whatever path the last moveTo
 * built and draws nothing until one has run.
 */
package com.zennezo.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

public class BorderDrawable extends Drawable {

    /**
     * The unpadded target rectangle; the Drawable's own bounds are this rectangle grown by
     * borderWidth on every side.
     */
    public final RectF bounds = new RectF();
    public final Path path = new Path();
    public final Paint paint = new Paint();

    public int borderWidth;
    public float halfBorderWidth;

    public BorderDrawable(@ColorInt int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    public void moveTo(@NonNull View view) {
        final float x = view.getTranslationX();
        final float y = view.getTranslationY();
        // Adding translation makes the border follow where the view is drawn, not just its layout
        // position.
        moveTo(view.getLeft() + x, view.getTop() + y, view.getRight() + x, view.getBottom() + y);
    }

    public void setBorderWidth(@Px int width) {
        borderWidth = width;
        halfBorderWidth = width / 2.0f;
        paint.setStrokeWidth(width);
    }

    public void moveTo(@NonNull Rect rect) {
        moveTo(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void moveTo(float left, float top, float right, float bottom) {
        path.reset();
        bounds.set(left, top, right, bottom);
        // Each side is padded by the full width and rounded up, so the stroke stays inside the
        // bounds; for example, left 10.2 with width 4 gives ceil(6.2) = 7.
        setBounds(
                (int) Math.ceil(left - borderWidth),
                (int) Math.ceil(top - borderWidth),
                (int) Math.ceil(right + borderWidth),
                (int) Math.ceil(bottom + borderWidth)
        );
        // Half the shorter side plus half the stroke puts the stroke's inner edge on the
        // rectangle's inscribed circle; for a 100x60 rectangle with width 4, the radius is 30 + 2
        // = 32 and the stroke spans 30 to 34.
        float radius = (Math.min(bounds.width(), bounds.height()) / 2.0f) + halfBorderWidth;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
