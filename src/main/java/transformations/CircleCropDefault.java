/*
 * Crops an image to a circle on a square ARGB_8888 bitmap. Every instance is equal to every other,
 * and all share one hash and one fixed key.
 */
package transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.imageloader.BitmapShaders;
import app.imageloader.BitmapTransformation;

public final class CircleCropDefault
        implements BitmapTransformation {

    /**
     * Computed once from the class name, so every instance reports the same hash, which matches
     * equals.
     */
    public static final int nameHash = CircleCropDefault.class.getName().hashCode();

    public static final CircleCropDefault INSTANCE = new CircleCropDefault();

    @Override
    public final Bitmap transform(Bitmap bitmap, int width, int height) {
        // The square side is the smaller target size. For 200 by 100 it is 100, and the circle has
        // radius 50 centered at (50, 50).
        final int size = Math.min(width, height);
        final Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        // The shader is sized to the full width and height, and the circle shows only the part of
        // it inside the square.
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
            return false;
        }
        // Any object of the exact same class is equal, because there is no state to compare.
        return true;
    }

    @Override
    public final int hashCode() {
        return nameHash;
    }

    @Override
    public final String key() {
        // The key is a fixed string, so cached results are shared by all instances.
        return "n8.d";
    }
}
