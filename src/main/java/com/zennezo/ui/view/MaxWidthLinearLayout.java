/*
 * Linear layout that caps its width. When the parent offers more width than maxWidth,
 * LinearLayoutCompat is measured with an exact maxWidth instead. The cap is read once from the
 * first styled attribute and stays fixed after construction.
 */
package com.zennezo.ui.view;

import J8.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Constrains the max width of its child.
 */
public class MaxWidthLinearLayout extends LinearLayoutCompat {
    /**
     * Cap in pixels; 0 leaves widths unchanged.
     */
    public int maxWidth = 0;

    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.MaxWidthLinearLayout, 0, 0);
            try {
                final int w = a.getDimensionPixelSize(0, maxWidth);
                // Only a positive attribute value turns the cap on.
                if (w > 0) {
                    maxWidth = w;
                }
            } finally {
                a.recycle();
            }
        }
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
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
