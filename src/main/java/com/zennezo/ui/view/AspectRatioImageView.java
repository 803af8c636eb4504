/*
 * Image view that, after normal measuring, replaces one measured side with the other side times
 * aspectRatio; ratioBase, read from layout attributes, picks which side.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import attrs.AspectRatioStyleable;

import com.zennezo.utils.CommonUtils;

public class AspectRatioImageView extends AppCompatImageView {

    // 0: width follows the measured height, 1: height follows the measured width
    public int ratioBase = 0;
    public float aspectRatio = 1.0F;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                AspectRatioStyleable.ASPECT_RATIO, 0, 0);
        try {
            // Any nonzero attribute value is stored as 1.
            ratioBase = a.getInt(0, ratioBase) != 0 ? 1 : 0;
            aspectRatio = a.getFloat(1, aspectRatio);
        } finally {
            a.recycle();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio near 1 keeps the superclass's size unchanged, even when it is not square.
        if (!CommonUtils.isNearlyEqualFloat(aspectRatio, 1.0F)) {
            int newWidth;
            int newHeight;
            // Example: ratioBase 1, measured width 300 and aspectRatio 0.5 give height 150;
            // ratioBase 0, measured height 200 and ratio 1.5 give width 300. The cast drops
            // fractions.
            if (ratioBase != 1) {
                newHeight = getMeasuredHeight();
                newWidth = (int) (newHeight * aspectRatio);
            } else {
                newWidth = getMeasuredWidth();
                newHeight = (int) (newWidth * aspectRatio);
            }
            setMeasuredDimension(newWidth, newHeight);
        }
    }
}
