/*
 * Draws an anti-aliased circle on a square bitmap whose side is the smaller of width and height.
 * The circle is filled by a shader built from the source bitmap. Equality, hash and key do not
 * depend on any instance state.
 */
package transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Objects;

import app.imageloader.BitmapShaders;
import app.imageloader.BitmapTransformation;

public final class CircleCropTransformation
        implements BitmapTransformation {

    @Override
    public final Bitmap transform(Bitmap bitmap, int width, int height) {
        // For 300 by 120 the result is 120 by 120, with a circle of radius 60 centered at (60,
        // 60).
        final int size = Math.min(width, height);
        final Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        Shader shader = BitmapShaders.createShader(bitmap, width, height);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return newBitmap;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            // There are no fields, so same-class objects are always equal.
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashing a constant string with null gives the same value for every instance, which
        // matches equals.
        return Objects.hash("com.zennezo.utils.imageloader.transformations.CircleIconOverlayImageTransformation", null);
    }

    @Override
    public final String key() {
        // Concatenating the null literal appends the text "null", so the key is the class-name
        // string followed by "null".
        return "com.zennezo.utils.imageloader.transformations.CircleIconOverlayImageTransformation" + null;
    }
}
