/*
 * Draws a drawable centred over the loaded image as a Picasso transformation. A mutable source is
 * painted on directly; otherwise drawing goes onto a mutable copy and the original is recycled. A
 * null overlay passes the source through unchanged. The key combines the identity of the
 * drawable's constant state with its bounds, so different overlays cache separately.
 */
package com.zennezo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Transformation;

/**
 * Overlays a {@link Drawable} on top of the given bitmap.
 */
public class OverlayImageTransformation implements Transformation {
    public final Drawable overlay;

    public OverlayImageTransformation(@Nullable Drawable overlay) {
        this.overlay = overlay;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap target;

        if (overlay != null) {
            target = drawOverlay(source, overlay);
        } else {
            target = source;
        }

        if (target != source) {
            source.recycle();
        }

        return target;
    }

    @Override
    public String key() {
        return OverlayImageTransformation.class.getName() + "("
                + (overlay != null ? Integer.toHexString(System.identityHashCode(overlay.getConstantState()))
                        + overlay.getBounds().toShortString() : "none") + ")";
    }

    /**
     * Centring relies on the overlay's bounds already being set. The canvas shifts by half the
     * size difference, e.g. a 400x300 bitmap with 100x100 bounds gives (150, 100), which centres a
     * drawable whose bounds start at 0,0.
     */
    public final Bitmap drawOverlay(Bitmap source, @NonNull Drawable overlay) {
        Bitmap mutableBitmap;

        if (!source.isMutable()) {
            Bitmap.Config sourceConfig = source.getConfig();
            // The copy is requested as mutable so a Canvas can draw on it; a null config falls
            // back to ARGB_8888.
            mutableBitmap = source.copy(sourceConfig != null ? sourceConfig : Bitmap.Config.ARGB_8888, true);
            source.recycle();
        } else {
            mutableBitmap = source;
        }

        Canvas canvas = new Canvas(mutableBitmap);

        canvas.save();

        canvas.translate(
                ((float) (mutableBitmap.getWidth() - overlay.getBounds().width()))  / 2.0f,
                ((float)(mutableBitmap.getHeight() - overlay.getBounds().height())) / 2.0f);
        overlay.draw(canvas);

        canvas.restore();

        return mutableBitmap;
    }
}
