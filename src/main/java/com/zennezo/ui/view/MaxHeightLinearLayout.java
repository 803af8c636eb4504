/*
 * Linear layout that caps its height. Any height offer above maxHeight is replaced with an exact
 * maxHeight before LinearLayoutCompat measures its children. The cap comes from the first styled
 * attribute or from setMaxHeight, which asks for a new layout.
 */
package com.zennezo.ui.view;

import J8.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Constrains the max height of its child
 */
public class MaxHeightLinearLayout extends LinearLayoutCompat {
    /**
     * Cap in pixels; 0 means no cap.
     */
    public int maxHeight = 0;

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Without attributes, the layout keeps no cap.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.MaxHeightLinearLayout, 0, 0);
            try {
                final int h = a.getDimensionPixelSize(0, maxHeight);
                // A zero or negative attribute leaves the cap off.
                if (h > 0) {
                    maxHeight = h;
                }
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            // measure with the constrained height
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int value) {
        // Passing 0 removes the cap; negative values are ignored.
        if (maxHeight != value && value >= 0) {
            maxHeight = value;
            // remeasure
            requestLayout();
        }
    }
}
