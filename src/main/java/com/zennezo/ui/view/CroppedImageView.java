/*
 * Scales its drawable so it covers the whole display and centres it, by computing the image matrix
 * each time the frame is set. The scale is the larger of the two display-to-drawable ratios, so
 * one side fits exactly and the other side overflows and is cropped evenly at both ends.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class CroppedImageView extends ImageView {
    public CroppedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CroppedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CroppedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(final int l, final int t,
            final int r, final int b) {
        // This runs before super.setFrame, so the matrix is ready for the new frame; with no
        // drawable, the matrix is left as it is.
        final Drawable d = getDrawable();
        if (d != null) {
            final Matrix imageMatrix = getImageMatrix();
            final DisplayMetrics metr = getResources().getDisplayMetrics();
            final float width = metr.widthPixels;
            final float height = metr.heightPixels;
            final float dWidth = d.getIntrinsicWidth();
            final float dHeight = d.getIntrinsicHeight();

            // The sizes come from the display, not the view's bounds: a 1080x1920 display and a
            // 540x540 drawable give max(3.56, 2) = 3.56, so the drawable becomes 1920x1920 and is
            // shifted by (1080 - 1920) / 2 = -420 horizontally and 0 vertically.
            final float scaleFactor = Math.max(height/dHeight , width/dWidth);
            imageMatrix.setScale(scaleFactor, scaleFactor, 0f, 0f);
            imageMatrix.postTranslate((width - dWidth * scaleFactor) / 2f,
                    (height - dHeight * scaleFactor) / 2f);
            setImageMatrix(imageMatrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
