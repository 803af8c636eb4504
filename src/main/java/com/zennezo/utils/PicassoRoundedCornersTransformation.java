/*
 * Redraws the image into a new bitmap of the same size with rounded corners of the given radius by
 * filling a rounded rectangle through a BitmapShader of the source. The source is recycled in
 * every case, and the radius is part of the cache key so different radii are cached apart.
 */
package com.zennezo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class PicassoRoundedCornersTransformation implements Transformation {

    public final float radius;

    public PicassoRoundedCornersTransformation(final float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Bitmap output;

        try {
            // A null config falls back to ARGB_8888.
            Bitmap.Config config = source.getConfig();
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    config != null ? config : Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            final RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
        } finally {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return PicassoRoundedCornersTransformation.class.getName() + "[" + radius + "]";
    }
}
