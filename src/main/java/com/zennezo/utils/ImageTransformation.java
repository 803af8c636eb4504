/*
 * Adapts the image loader's BitmapTransformation to the PhotoTransform layouts. It builds
 * TransformParams from its constructor arguments, picks a PhotoTransform kind from its type and
 * the source's shape, and provides the label drawing those layouts share. key, hashCode and equals
 * all depend on the settings and the type, so loader caches tell differently configured instances
 * apart.
 */
package com.zennezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.TextPaint;

import app.imageloader.BitmapTransformation;

import java.util.Objects;

public final class ImageTransformation implements BitmapTransformation {

    public final TransformParams settings;
    public final int type;

    public ImageTransformation(final Context context, final String label,
                               final int montWeekCaption, final int montWeekColor, final int type, final int w) {
        this.settings = new TransformParams(context, label, montWeekCaption, montWeekColor, w);
        this.type = type;
    }

    @Override
    public final String key() {
        return "com.zennezo.utils.NativeArticleImageTransformation:" + settings + ", type : " + type;
    }

    @Override
    public final int hashCode() {
        return Objects.hash("com.zennezo.utils.NativeArticleImageTransformation", settings, type);
    }

    @Override
    public final Bitmap transform(Bitmap source, int width, int height) {
        final ImageTransform transform;
        // Type 0 chooses a kind by aspect ratio, type 1 always uses kind 4 and type 2 always uses
        // kind 3; any other type throws.
        switch (type) {
            case 0:
                final int bw = source.getWidth();
                final int bh = source.getHeight();
                // A zero height would leave the ratio undefined, so kind 3 is used. Example: a 400
                // by 450 source gives 0.89 and picks kind 4.
                if (bh != 0) {
                    final float aspect = (float) bw / (float) bh;
                    // roughly square images (aspect 0.8 .. 1.2) get the framed layout
                    if (aspect >= 0.8F && aspect <= 1.2F) {
                        transform = new PhotoTransform(4);
                    } else {
                        transform = new PhotoTransform(3);
                    }
                } else {
                    transform = new PhotoTransform(3);
                }
                break;
            case 1:
                transform = new PhotoTransform(4);
                break;
            case 2:
                transform = new PhotoTransform(3);
                break;
            default:
                throw new IllegalArgumentException("No transformation for type: " + type);
        }
        return transform.transform(source, settings);
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = this == other;
        if (!result && other != null && getClass() == other.getClass()) {
            final ImageTransformation o = (ImageTransformation) other;
            result = type == o.type &&
                    Objects.equals(settings, o.settings);
        }
        return result;
    }

    /**
     * Both branches treat y as the label's top edge. A Spannable is laid out by
     * CommonUtils.buildStaticLayout, wrapped to maxWidth, and drawn from the translated origin.
     * Plain text is drawn on a baseline of y minus the paint's ascent, which is negative.
     */
    public static void drawLabel(final Canvas canvas, final CharSequence label, float ellipsizeX,
                          float y, final float maxWidth, final TextPaint paint) {
        if (label instanceof Spannable) {
            final int save = canvas.save();
            canvas.translate(ellipsizeX, y);
            CommonUtils.buildStaticLayout(label, paint, (int) maxWidth).draw(canvas);
            canvas.restoreToCount(save);
        } else {
            canvas.drawText(label, 0, label.length(), ellipsizeX, y - paint.ascent(), paint);
        }
    }

}
