/*
 * Fills a path with a radial gradient that stays translucent black out to 88 percent of the
 * radius, fades to transparent at the edge and is clamped beyond it. The gradient is centred at
 * the origin, and nothing is drawn while the path is empty. setAlpha and setColorFilter act on the
 * shared paint.
 */
package app.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A circular shadow
 */
public final class RadialShadowDrawable extends Drawable {

    public final RectF bounds;
    public final Matrix matrix;
    public final Path path;
    public final Paint paint;
    public final int radius;
    public int alpha;

    public RadialShadowDrawable(int radius) {
        bounds = new RectF();
        path = new Path();
        paint = new Paint();
        // Fill style, so the whole path interior is painted.
        paint.setStyle(Paint.Style.FILL);
        this.radius = radius;
        matrix = new Matrix();
        final int colors[] = new int[]{0x33000000, 0x00000000};
        final float[] stops = new float[]{0.88f, 1.0f};
        // The gradient stays at 0,0 with this radius for the life of the drawable, so only the
        // path decides which part of it is painted.
        paint.setShader(new RadialGradient(0.0f, 0.0f, radius,
                colors, stops, Shader.TileMode.CLAMP));
    }

    @Override
    public final void draw(Canvas canvas) {
        final Path path = this.path;
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
