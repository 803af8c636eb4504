/*
 * Relative layout that caps its width. Width offers larger than maxWidth become an exact maxWidth
 * before RelativeLayout measures. The cap comes only from the first styled attribute.
 */
package com.zennezo.ui.view;

import J8.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Constrains the max width of its child
 */
public class MaxWidthRelativeLayout extends RelativeLayout {
    /**
     * Cap in pixels; 0 means no cap.
     */
    public int maxWidth = 0;

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.MaxWidthRelativeLayout, 0, 0);
            try {
                final int w = a.getDimensionPixelSize(0, maxWidth);
                // A zero or negative attribute keeps the cap off.
                if (w > 0) {
                    maxWidth = w;
                }
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            // measure with the constrained width
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
