/*
 * Draws a dashed underline across each line the span covers, using a DashDrawable built once in
 * the constructor. The dash uses the line's full left-to-right bounds, not just the width of the
 * text.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;

import com.zennezo.ui.view.DashDrawable;

public class DashUnderlineSpan implements LineBackgroundSpan {
    public final DashDrawable dash;

    public DashUnderlineSpan(@ColorInt int dashColor, @Px int period, @Px int dashWidth, @Px int dashHeight) {
        dash = new DashDrawable(dashColor, period, dashWidth, dashHeight);
    }

    @Override
    public void drawBackground(Canvas c, Paint p,
                               int left, int right,
                               int top, int baseline, int bottom,
                               CharSequence text, int start,
                               int end, int lnum) {
        // The lower edge is one font spacing below the line top, capped at the line bottom and
        // rounded up. For example, top 0, spacing 20.5 and bottom 30 give 21.
        final int underlineTop = (int) Math.ceil(Math.min(top + p.getFontSpacing(), bottom));
        // The paint's current color is passed to the dash before every draw, so the dashes follow
        // the text color at draw time.
        dash.setColor(p.getColor());
        dash.setBounds(
                left,
                underlineTop - dash.getIntrinsicHeight(),
                right,
                underlineTop
        );
        dash.draw(c);
    }
}
