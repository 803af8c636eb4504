/*
 * Floating action button whose measured size gets widened in one case: the button is square, both
 * measure specs are exact and differ from the measured size, and the custom size equals the larger
 * spec side. Image drawables are wrapped in a centered ContainerDrawable before the superclass
 * stores them.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SizeableFloatingActionButton extends FloatingActionButton {
    public SizeableFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grow a square button by the difference between its measured size and the exact spec size
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (width == height && widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Example: measured 64x64, exact specs 56x60 and custom size 60 give delta 64 - 56 =
            // 8, so the final size is 64x68.
            if (width != specWidth || height != specHeight) {
                final int customSize = getCustomSize();
                final int calculatedSize = Math.max(specWidth, specHeight);
                if (customSize == calculatedSize) {
                    final int delta = width - Math.min(specWidth, specHeight);
                    setMeasuredDimension(specWidth + delta, specHeight + delta);
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A drawable that is already wrapped passes through unchanged, so setting it again does
        // not nest wrappers; null is passed on as is.
        if (drawable != null && !(drawable instanceof ContainerDrawable)) {
            drawable = new ContainerDrawable(drawable, Gravity.CENTER);
        }
        super.setImageDrawable(drawable);
    }
}
