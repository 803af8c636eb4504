/*
 * A list-item span that reserves a leading margin and draws a filled circle bullet in it, on the
 * first line of the span only. The margin is the gap alone or the bullet's diameter plus the gap.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;

import com.zennezo.html.marker.ListItem;

public class BulletSpan extends ListItem implements LeadingMarginSpan {

    public final int color;
    public final int gap;
    public final int radius;
    public final boolean hasBulletWidth;

    public BulletSpan(@ColorInt int color, @Px int gap, @Px int radius) {
        this(color, gap, radius, false);
    }

    public BulletSpan(@ColorInt int color, @Px int gap, @Px int radius, boolean hasBulletWidth) {
        this.color = color;
        this.gap = gap;
        this.radius = radius;
        this.hasBulletWidth = hasBulletWidth;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Example: radius 4 and gap 10 give 18 with hasBulletWidth, or 10 without it, in which
        // case the bullet is drawn inside the gap.
        return hasBulletWidth ? radius * 2 + gap : gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout l) {
        // drawLeadingMargin runs for every line the span covers; comparing the span start with the
        // line start keeps the bullet on the first line only.
        if (((Spanned) text).getSpanStart(this) == start) {
            // Style and color are saved so the shared paint is returned unchanged after the circle
            // is drawn.
            Paint.Style style = p.getStyle();
            int oldcolor = p.getColor();

            p.setColor(color);
            p.setStyle(Paint.Style.FILL);

            // Midpoint between the line top and the bottom of the text. For example, top 0,
            // baseline 30 and descent 8 give 19.
            float yPosition = (top + baseline + p.descent()) / 2;
            // dir is -1 for right-to-left text, so the circle's edge touches x and the circle lies
            // inside the margin on either side.
            c.drawCircle(x + dir * radius, yPosition, radius, p);

            p.setColor(oldcolor);
            p.setStyle(style);
        }
    }
}
