/*
 * Strokes a circle sized to fit the smaller side of a given rectangle, enlarged by extraRadius.
 * updateRing rebuilds the path and sets the drawable's bounds to that rectangle grown by padding
 * on each side. draw strokes the path with the shared paint and draws nothing until updateRing has
 * built one.
 */
package app.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RingDrawable extends Drawable {
    public final RectF bounds = new RectF();
    public final Path path = new Path();
    @NonNull
    public final Paint paint;
    /**
     * padding only widens the reported bounds; extraRadius only changes the circle's radius.
     */
    public int padding;
    public float extraRadius;

    public RingDrawable(@ColorInt int color) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public final void updateRing(float left, float top, float right, float bottom) {
        Path path = this.path;
        path.reset();
        RectF bounds = this.bounds;
        bounds.set(left, top, right, bottom);
        int padding = this.padding;
        // Each edge is rounded up. For example, rect (10.2, 20, 110.2, 80) with padding 4 gives
        // bounds (7, 16, 115, 84), and the radius is min(100, 60) / 2 = 30 plus extraRadius,
        // centred at (60.2, 50).
        int l = (int) Math.ceil(left - padding);
        int t = (int) Math.ceil(top - padding);
        int r = (int) Math.ceil(right + padding);
        int b = (int) Math.ceil(bottom + padding);
        setBounds(l, t, r, b);
        float r2 = (Math.min(bounds.width(), bounds.height())/2f) + extraRadius;
        path.addCircle(bounds.centerX(), bounds.centerY(), r2, Path.Direction.CW);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Path path = this.path;
        if (!path.isEmpty()) {
            canvas.drawPath(path, this.paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Neither setAlpha nor setColorFilter invalidates, so a change shows at the next redraw.
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
