/*
 * Draws a row of maxValue equal rounded bars whose fill shows a fractional progress value: bars
 * below currentValue take slotColor, bars above take nextColor, and the bar holding the value is
 * split between the two. The constructor reads colors, spacing, slot width, corner radius, maximum
 * and current value from styled attributes. Each setter changes its field and redraws only when
 * the value really changes. updateCurrentValue caps the current value at maxValue, so maxValue is
 * read first. onDraw shares the padded width among the bars, while onMeasure uses slotWidth only
 * to size an unconstrained width.
 */
package com.zennezo.ui.view;

import J8.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.utils.CommonUtils;

public class LinearProgressView extends View {
    /**
     * One anti-aliased Paint is reused for every bar, with its color switched before each draw.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int slotColor = Color.RED;
    public int nextColor = Color.GREEN;

    public float spacing = 0f;
    public float slotWidth = 0f;
    public float slotRadius = 0f;

    /**
     * Number of bars. The constructor and setMaxValue accept only values above zero, so the
     * division in onDraw never divides by zero.
     */
    public int maxValue = 1;
    /**
     * Progress counted in bars: 2.5 with maxValue 4 means two full bars and half of the third.
     */
    public float currentValue = 0;

    public LinearProgressView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.LinearProgressView, 0, 0);
        try {
            slotColor = a.getColor(3, slotColor);
            nextColor = a.getColor(2, nextColor);
            final float spacingValue = a.getDimension(5, spacing);
            // An attribute value is taken only when it differs from the field and is not negative.
            // For spacing, a missing attribute returns the field itself and changes nothing.
            if (!CommonUtils.isNearlyEqualFloat(spacing, spacingValue) && spacingValue >= 0) {
                spacing = spacingValue;
            }
            final float slotWidthValue =
                    a.getDimension(6, context.getResources().getDimension(2131166854));
            if (!CommonUtils.isNearlyEqualFloat(slotWidth, slotWidthValue) && slotWidthValue >= 0) {
                slotWidth = slotWidthValue;
            }
            // The radius defaults to 45 dp, converted to pixels by CommonUtils.dpToPx.
            final float slotRadiusValue = a.getDimension(4, CommonUtils.dpToPx(context, 45f));
            if (!CommonUtils.isNearlyEqualFloat(slotRadius, slotRadiusValue) && slotRadiusValue >= 0) {
                slotRadius = slotRadiusValue;
            }
            final int maxValueValue = a.getInteger(1, maxValue);
            if (maxValue != maxValueValue && maxValueValue > 0) {
                maxValue = maxValueValue;
                updateCurrentValue(currentValue);
            }
            // This is read after maxValue so the Math.min cap in updateCurrentValue uses the
            // attribute maximum. An absent attribute returns currentValue, which is nearly equal
            // and is not stored.
            updateCurrentValue(a.getFloat(0, currentValue));
        } finally {
            a.recycle();
        }
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Redraws only when updateCurrentValue reports a stored change. postInvalidate allows calls
     * from a thread other than the UI thread.
     */
    public void setCurrentValue(float currentValue) {
        if (updateCurrentValue(currentValue)) {
            postInvalidate();
        }
    }

    /**
     * Returns true only when the value is stored. Values nearly equal to the current one or below
     * zero are rejected, and larger ones are capped, so 7.3 with maxValue 5 stores 5.
     */
    public final boolean updateCurrentValue(float value) {
        if (!CommonUtils.isNearlyEqualFloat(currentValue, value) && value >= 0) {
            this.currentValue = Math.min(value, maxValue);
            return true;
        }
        return false;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int value) {
        if (maxValue != value && value > 0) {
            maxValue = value;
            updateCurrentValue(currentValue);
            postInvalidate();
        }
    }

    public int getSlotColor() {
        return slotColor;
    }

    public void setSlotColor(int slotColor) {
        if (this.slotColor != slotColor) {
            this.slotColor = slotColor;
            invalidate();
        }
    }

    public void setNextColor(int nextColor) {
        if (this.nextColor != nextColor) {
            this.nextColor = nextColor;
            invalidate();
        }
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float value) {
        if (!CommonUtils.isNearlyEqualFloat(spacing, value) && value >= 0) {
            spacing = value;
            invalidate();
        }
    }

    public float getSlotWidth() {
        return slotWidth;
    }

    public void setSlotWidth(float value) {
        if (!CommonUtils.isNearlyEqualFloat(slotWidth, value) && value >= 0) {
            slotWidth = value;
            invalidate();
        }
    }

    public final float getSlotRadius() {
        return slotRadius;
    }

    public final void setSlotRadius(float value) {
        if (!CommonUtils.isNearlyEqualFloat(slotRadius, value) && value >= 0) {
            slotRadius = value;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int w = getWidth() - paddingLeft - paddingRight;
        final int h = getHeight() - paddingTop - paddingBottom;
        final int mp = maxValue;
        // Bar width is what remains after the gaps, split evenly: width 100, spacing 5 and four
        // bars give (100 - 15) / 4 = 21.25.
        final float sw = (w - spacing * (mp - 1)) / mp;
        for (int i = 0; i < mp; i++) {
            final float l = paddingLeft + i * (sw + spacing);
            final float cv = currentValue;
            // Only the bar whose index range holds the value is split. When currentValue equals
            // maxValue no bar matches, and every bar takes the else branch as full slotColor.
            if (cv >= i && cv < i + 1) {
                paint.setColor(nextColor);
                final float lt = paddingTop;
                final float rb = paddingTop + h;
                final float r = slotRadius;
                // The whole bar is painted nextColor first, then slotColor covers the filled
                // fraction from its left edge. With cv 1.5 and bar width 21.25, the second bar's
                // fill is 10.625 wide.
                canvas.drawRoundRect(l, lt, l + sw, rb, r, r, paint);
                paint.setColor(slotColor);
                canvas.drawRoundRect(l, lt, l + sw * (cv - i), rb, r, r, paint);
            } else {
                paint.setColor(i < cv ? slotColor : nextColor);
                final float r = slotRadius;
                canvas.drawRoundRect(l, paddingTop, l + sw, paddingTop + h, r, r, paint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The width is computed from the slots only when the parent gives no constraint and a
        // slot width is set.
        // For example, slotWidth=10, mp=3 and spacing=4 give 38.
        if (modeW == MeasureSpec.UNSPECIFIED && !CommonUtils.isNearlyEqualFloat(slotWidth, 0)) {
            final int mp = maxValue;
            final float s = slotWidth;
            final float minW = s * mp + spacing * (mp - 1);
            // The cast drops any fraction, so 38.6 becomes 38.
            w = (int) minW;
        }
        // Height is always the spec size, whatever its mode. An exact or at-most width is used as
        // given.
        setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
    }
}
