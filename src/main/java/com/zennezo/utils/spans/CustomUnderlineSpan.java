/*
 * Paints a drawable as an underline strip in onDrawBackground, a callback of its superclass, which
 * is given CustomURLSpan.class. The strip spans the left-to-right extent passed in and sits just
 * above the lower of the line bottom and one font spacing below the top.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class CustomUnderlineSpan extends SpanDecorationSpan<CustomURLSpan> {
    public final Drawable drawable;

    public CustomUnderlineSpan(@NonNull Drawable drawable) {
        super(CustomURLSpan.class);
        this.drawable = drawable;
    }

    @Override
    public void onDrawBackground(Canvas c, Paint p,
                                 int left, int top,
                                 int right, int bottom, int baseline,
                                 CharSequence text, int start,
                                 int end, int lnum) {
        // The strip's lower edge, rounded up. For example, top 100, font spacing 24.3 and bottom
        // 130 give 125, so the drawable covers 125 minus its intrinsic height up to 125.
        int underlineTop = (int) Math.ceil(Math.min(top + p.getFontSpacing(), bottom));

        drawable.setBounds(
                left,
                underlineTop - drawable.getIntrinsicHeight(),
                right,
                underlineTop
        );
        drawable.draw(c);
    }
}
