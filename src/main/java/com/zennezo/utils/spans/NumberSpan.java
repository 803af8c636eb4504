/*
 * A list-item span that draws a formatted number in the leading margin, on the first line of the
 * span only. The label is formatted with Locale.US and measured once in the constructor, using a
 * fresh TextPaint at textSize with the default typeface. The margin is the label's width plus the
 * gap, or the gap alone.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.zennezo.html.marker.ListItem;

import java.util.Locale;

public class NumberSpan extends ListItem implements LeadingMarginSpan {

    public final String format;
    public final int color;
    public final int gap;
    public final int textSize;
    public final int numberWidth;
    public final boolean includeNumberWidth;

    public NumberSpan(int number,
                      @ColorInt int color,
                      @Px int gap,
                      @Px int textSize) {
        // The default pattern "%d." with the width included; for example, number 3 gives the label
        // "3.".
        this(number, "%d.", color, gap, textSize, true);
    }

    public NumberSpan(int number,
                      @NonNull String format,
                      @ColorInt int color,
                      @Px int gap,
                      @Px int textSize,
                      boolean includeNumberWidth) {
        super(number);
        // The field holds the finished label, not the pattern; Locale.US keeps the digits ASCII
        // whatever the device locale.
        this.format = String.format(Locale.US, format, number);
        this.color = color;
        this.gap = gap;
        this.textSize = textSize;
        Paint p = new TextPaint();
        p.setTextSize(textSize);
        // Rounded up so the margin is never narrower than the measured label.
        this.numberWidth = (int) Math.ceil(p.measureText(this.format));
        this.includeNumberWidth = includeNumberWidth;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Example: a label width of 14 and a gap of 8 give 22; without the width the margin is 8
        // and the label is drawn inside the gap.
        return includeNumberWidth ? numberWidth + gap : gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p,
                                  int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first,
                                  Layout l) {
        // drawLeadingMargin runs for every line; only the line where the span starts gets the
        // number.
        if (((Spanned) text).getSpanStart(this) == start) {
            // Color and size are saved because the paint is shared with the text, and restored
            // after the label is drawn.
            int oldColor = p.getColor();
            float oldTextSize = p.getTextSize();

            p.setTextSize(textSize);
            p.setColor(color);

            // Drawn at the line baseline so the number lines up with the first line's text.
            c.drawText(format, x, baseline, p);

            p.setTextSize(oldTextSize);
            p.setColor(oldColor);
        }
    }
}
