/*
 * A CardView whose width is capped by an optional maxWidth dimension read from styled attributes,
 * with wteFocusedCardViewStyle as the default style. During measuring, a width larger than the cap
 * is replaced by an exact spec at the cap, and any other width spec passes through unchanged. A
 * maxWidth of 0 means no cap.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.zennezo.R;

import styleable.Styleables;

public class MaxWidthCardView extends CardView {

    public int maxWidth;

    public MaxWidthCardView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.wteFocusedCardViewStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.MAX_WIDTH_CARD_VIEW, R.attr.wteFocusedCardViewStyle, 0);
            try {
                // The default is the current maxWidth, which is 0 here, and a non-positive value
                // leaves the cap off.
                int width = a.getDimensionPixelSize(0 /* maxWidth */, maxWidth);
                if (width > 0) {
                    maxWidth = width;
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading the dimension
                // throws.
                a.recycle();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            if (width > maxWidth) {
                // Example: a parent offering 1200 px with maxWidth 600 gets an EXACTLY spec of
                // 600; an offer of 400 px stays as it is.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
