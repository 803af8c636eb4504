/*
 * Extends the platform TextAppearanceSpan so it can also apply a font resource through FontSpan,
 * but only when CompatibilityUtils.PRE_Q is true. Otherwise fontSpan stays null and the span
 * behaves like the platform one. Both the draw and measure passes apply the appearance first and
 * then the font span.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.text.TextPaint;

import androidx.annotation.FontRes;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.utils.spans.FontSpan;

public class TextAppearanceSpan extends android.text.style.TextAppearanceSpan {

    public FontSpan fontSpan;

    public TextAppearanceSpan(Context context, int appearance, @FontRes int font) {
        super(context, appearance);
        applyFontSpan(context, font);
    }

    public final void applyFontSpan(Context context, @FontRes int font) {
        // When this is false the font argument goes unused and fontSpan stays null.
        if (CompatibilityUtils.PRE_Q) {
            fontSpan = new FontSpan(context, font);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        if (fontSpan != null) {
            // This runs after super, so anything FontSpan sets on the paint overrides the
            // appearance's values for drawing.
            fontSpan.updateDrawState(tp);
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        super.updateMeasureState(tp);
        // The same order is used for measuring, so text is measured with the same paint state it
        // is drawn with.
        if (fontSpan != null) {
            fontSpan.updateMeasureState(tp);
        }
    }
}
