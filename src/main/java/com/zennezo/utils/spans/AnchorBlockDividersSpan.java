/*
 * Draws a colored horizontal bar across the full width of each line the span covers. The bar is
 * centered in the line's height once the extra line spacing is left out. Color, spacing and bar
 * height are read from resources once, in the constructor.
 */
package com.zennezo.utils.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class AnchorBlockDividersSpan implements LineBackgroundSpan {
    public final int dividerHeight;
    public final float lineSpacing;
    public final int dividerColor;

    public AnchorBlockDividersSpan(Context context) {
        dividerColor = UIUtils.getColor(context, R.color.divider_color5);
        lineSpacing = context.getResources().getDimension(R.dimen.text_body_extra_line_spacing3);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.article_anchor_divider_height);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        // The paint is shared with text drawing, so its color is saved here and restored after the
        // bar is drawn.
        int paintColor = paint.getColor();
        paint.setColor(dividerColor);
        // Example: top 0, bottom 40, spacing 8 and height 2 give (40 - 0 - 8 - 2) / 2 = 15, so the
        // bar covers 15 to 17.
        float lineTop = top + (bottom - top - lineSpacing - dividerHeight) / 2;
        canvas.drawRect(left, lineTop, right, lineTop + dividerHeight, paint);
        paint.setColor(paintColor);
    }
}
