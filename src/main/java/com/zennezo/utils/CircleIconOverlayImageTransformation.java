/*
 * A Picasso transformation that can draw a drawable centred on the source image, then crops the
 * result to a circle whose diameter is the source's shorter side. The source bitmap is recycled on
 * every path, as Picasso expects when a new bitmap is returned. The cache key changes with the
 * overlay instance, so results for different overlays are cached apart.
 */
package com.zennezo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Transformation;

/**
 * A transformation which draws an Drawable over circled image.
 */
public class CircleIconOverlayImageTransformation implements Transformation {
    /**
     * May be null, in which case only the circle crop is applied.
     */
    public final Drawable overlay;

    public CircleIconOverlayImageTransformation(Drawable overlay) {
        this.overlay = overlay;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap destination = null;
        try {
            int size = Math.min(source.getWidth(), source.getHeight());
            destination = Bitmap.createBitmap(size, size,
                    source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);

            if (overlay != null) {
                // drawOverlay may replace source with a mutable copy after recycling the original,
                // so the finally block then recycles that copy instead.
                source = drawOverlay(source, overlay);
            }

            Canvas canvas = new Canvas(destination);
            final Paint paint = new Paint();
            // CLAMP shading anchors the source at the origin, so a non-square source shows its
            // top-left square in the circle, for example the left 100x100 of a 200x100 image.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
        } finally {
            source.recycle();
        }
        return destination;
    }

    @Override
    public String key() {
        // identityHashCode gives each Drawable instance its own cache entry, whatever it looks
        // like.
        return CircleIconOverlayImageTransformation.class.getName() + "(overlay="
                + (overlay == null ? "none" : String.valueOf(System.identityHashCode(overlay))) + ")";
    }

    public final Bitmap drawOverlay(Bitmap bitmap, Drawable overlay) {
        Bitmap workingBitmap = bitmap;
        if (!workingBitmap.isMutable()) {
            Bitmap.Config config = bitmap.getConfig();
            Bitmap mutableBitmap = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888,
                    true);
            bitmap.recycle();
            workingBitmap = mutableBitmap;
        }

        Canvas canvas = new Canvas(workingBitmap);

        canvas.save();
        // These offsets centre the overlay at its intrinsic size; a 24x24 icon on a 100x100 bitmap
        // is drawn at (38, 38).
        canvas.translate((workingBitmap.getWidth() - overlay.getIntrinsicWidth()) / 2f,
                (workingBitmap.getHeight() - overlay.getIntrinsicHeight()) / 2f
        );
        overlay.setBounds(0, 0, overlay.getIntrinsicWidth(), overlay.getIntrinsicHeight());
        overlay.draw(canvas);
        canvas.restore();

        return workingBitmap;
    }
}
