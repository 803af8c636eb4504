/*
 * An image span that draws its drawable vertically centered against the font's top-to-bottom
 * height. getSize copies the paint's font metrics, so the image does not change the line height.
 * The drawable is kept through a weak reference and fetched again from getDrawable once it has
 * been cleared.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {
    public WeakReference<Drawable> cachedDrawable;

    public CenterImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // Half the font height minus half the image height. For example, font top -40 and bottom
        // 10 give 25, and a 20 px image then gives a delta of 15.
        float textAndImageDelta = (paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top) / 2.0f - b.getIntrinsicHeight() / 2.0f;
        // Shifts the image up from the line bottom by that delta, so the image's center meets the
        // font's center.
        float transY = bottom - b.getBounds().bottom - textAndImageDelta;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        Drawable d = getCachedDrawable();
        // Both width and placement come from the drawable's bounds, so the bounds must be set
        // before layout; empty bounds give zero width.
        Rect rect = d.getBounds();

        // fmi is null when only the width is asked for; otherwise the font's metrics are copied so
        // the image does not enlarge the line.
        if (fmi != null) {
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            fmi.ascent = metricsInt.ascent;
            fmi.descent = metricsInt.descent;
            fmi.top = metricsInt.top;
            fmi.bottom = metricsInt.bottom;
        }
        return rect.right;
    }

    public final Drawable getCachedDrawable() {
        WeakReference<Drawable> weakRef = cachedDrawable;
        Drawable d = null;
        if (weakRef != null) {
            d = weakRef.get();
        }
        // Covers both the first call and a reference that has since been cleared.
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        return d;
    }
}
