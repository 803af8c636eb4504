/*
 * Image view that draws its content rotated about its centre by degree, which an animator can
 * drive through setDegree.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.zennezo.utils.CommonUtils;

public class RotateImageView extends AppCompatImageView {
    public float degree;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getDegree() {
        return degree;
    }

    /**
     * Kept for reflection-based property animation; skips invalidation when the new angle is
     * nearly equal to the current one.
     */
    @Keep
    public void setDegree(float degree) {
        if (!CommonUtils.isNearlyEqualFloat(this.degree, degree)) {
            this.degree = degree;
            invalidate();
        }
    }

    /**
     * Saves the canvas before rotating and restores it afterwards, so the rotation applies only to
     * this image's own drawing.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        final int checkpoint = canvas.save();

        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);

        canvas.restoreToCount(checkpoint);
    }
}
