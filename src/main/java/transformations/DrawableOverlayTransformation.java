/*
 * Draws a drawable centered on top of a bitmap. A mutable copy is made when the bitmap is
 * immutable. With no drawable, the input comes back untouched. Equality, hash and key all depend
 * on the drawable.
 */
package transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Objects;

import app.imageloader.BitmapTransformation;

public final class DrawableOverlayTransformation
        implements BitmapTransformation {
    public final Drawable d;

    public DrawableOverlayTransformation(Drawable d) {
        this.d = d;
    }

    @Override
    public final Bitmap transform(Bitmap bitmap, int width, int height) {
        if (d != null) {
            // Canvas needs a mutable bitmap. Otherwise a copy is made with the same config, or
            // ARGB_8888 when getConfig returns null.
            if (!bitmap.isMutable()) {
                Bitmap.Config config = bitmap.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                bitmap = bitmap.copy(config, true);
            }
            Canvas canvas = new Canvas(bitmap);
            // save and restore limit the translation to this drawing.
            canvas.save();

            // The drawable's bounds are centered. For a 100 by 80 bitmap and 20 by 20 bounds, the
            // offset is (40, 30); a drawable bigger than the bitmap gets negative offsets.
            float x = (bitmap.getWidth() - d.getBounds().width()) / 2f;
            float y = (bitmap.getHeight() - d.getBounds().height()) / 2f;
            canvas.translate(x, y);

            d.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        DrawableOverlayTransformation that = (DrawableOverlayTransformation) o;
        // This uses the drawable's equals, which for Drawable is identity unless a subclass
        // overrides it.
        return Objects.equals(d, that.d);
    }

    @Override
    public final int hashCode() {
        return Objects.hash("OverlayImageTransformation", d);
    }

    @Override
    public final String key() {
        // The key holds the drawable's toString, so two transformations share cache entries only
        // when those strings match.
        return "com.zennezo.utils.imageloader.transformations.OverlayImageTransformation:" + d;
    }
}
