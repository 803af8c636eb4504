/*
 * Draws the source bitmap, through a shader, into an anti-aliased rounded rectangle the full size
 * of the target. Corner radius is the only state, and equality, hash and key all come from it.
 */
package transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Objects;

import app.imageloader.BitmapShaders;
import app.imageloader.BitmapTransformation;

public final class RoundedCornersTransformation
        implements BitmapTransformation {
    public final float radius;

    public RoundedCornersTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    public final Bitmap transform(Bitmap bitmap, int width, int height) {
        // Unlike the circle crops, the output keeps the full target size rather than a square.
        final Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        Shader shader = BitmapShaders.createShader(bitmap, width, height);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, width, height);
        // The same radius is used on both axes. For 100 by 50 with radius 10, each corner is a
        // quarter circle of radius 10.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return newBitmap;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        RoundedCornersTransformation that = (RoundedCornersTransformation) o;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the boxed Float hashing in hashCode.
        return Float.compare(radius, that.radius) == 0;
    }

    @Override
    public final int hashCode() {
        return Objects.hash("com.zennezo.utils.imageloader.transformations.RoundedCornersTransformation", radius);
    }

    @Override
    public final String key() {
        // The key ends with the radius as text, so a radius of 8 adds "8.0".
        return "com.zennezo.utils.imageloader.transformations.RoundedCornersTransformation" + radius;
    }
}
