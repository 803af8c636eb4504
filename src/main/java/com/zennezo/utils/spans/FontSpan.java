/*
 * A span that swaps the paint's typeface, for measuring and drawing alike. By default it fakes any
 * bold or italic that the previous typeface had and the new one lacks: bold with fake-bold text,
 * italic with a -0.25 horizontal skew.
 */
package com.zennezo.utils.spans;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

public class FontSpan extends MetricAffectingSpan {
    public final Typeface typeface;
    public boolean styleReplicationEnabled = true;

    public FontSpan(@NonNull Typeface typeface) {
        this.typeface = typeface;
    }

    public FontSpan(Context context, @FontRes int fontRes) {
        typeface = ResourcesCompat.getFont(context, fontRes);
    }

    public void setStyleReplicationEnabled(boolean enabled) {
        this.styleReplicationEnabled = enabled;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing uses the same change as measuring, so the measured widths match what is drawn.
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyTypeface(p, typeface, styleReplicationEnabled);
    }

    // Fakes the bold/italic style of the previous typeface that the new one lacks.
    public static void applyTypeface(Paint paint, Typeface tf, boolean styleReplicationEnabled) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing is faked.
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        if (styleReplicationEnabled) {
            // Keeps only the styles the old typeface had and the new one lacks. For example, old
            // BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, so only italic is faked.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
        }

        // The typeface is set last, after getTypeface has been read for the old style.
        paint.setTypeface(tf);
    }
}
