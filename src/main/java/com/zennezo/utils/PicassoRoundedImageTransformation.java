/*
 * Crops the image to a circle whose diameter is the shorter side by drawing through a BitmapShader
 * onto a new square bitmap; the source is recycled afterwards, even on failure.
 */
package com.zennezo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class PicassoRoundedImageTransformation implements Transformation {
    /**
     * Holds no state, so one shared instance and a fixed key serve every use.
     */
    public static final PicassoRoundedImageTransformation INSTANCE = new PicassoRoundedImageTransformation();

    @Override
    public Bitmap transform(final Bitmap source) {
        final Bitmap output;

        try {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap.Config config = source.getConfig();
            output = Bitmap.createBitmap(size, size,
                    config != null ? config : Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            // The shader is anchored at the source's top-left corner, so a non-square source shows
            // its top-left square; for example, 300x200 yields a 200x200 circle of the left 200
            // columns.
            canvas.drawCircle(size/2f, size/2f, size/2f, paint);
        } finally {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return PicassoRoundedImageTransformation.class.getName();
    }
}
