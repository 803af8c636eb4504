/*
 * Sets an absolute pixel text size and moves the baseline by half the change in ascent, so text at
 * the new size sits vertically centered against the text around it. Measuring and drawing apply
 * the same change.
 */
package com.zennezo.utils.spans;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.Px;

public class AbsoluteSizeCenterGravitySpan extends MetricAffectingSpan {
    public final int textSize;

    /**
     * Set the text size to <code>textSize</code> pixels, and keep it vertically unchanged
     * from the previous state.
     */
    public AbsoluteSizeCenterGravitySpan(@Px int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        updateDrawState(ds);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        final Paint.FontMetrics oldMetrics = ds.getFontMetrics();
        ds.setTextSize(textSize);
        final Paint.FontMetrics newMetrics = ds.getFontMetrics();
        // Ascent is negative. For example, an old ascent of -30 and a new one of -20 give (-30 +
        // 20) / 2 = -5, which raises smaller text by 5 px; the int cast truncates toward zero.
        ds.baselineShift = (int) ((oldMetrics.ascent - newMetrics.ascent) / 2.0f);
    }
}
