/*
 * Draws a volume number and an optional unit suffix at each mark of the ScaleDrawable base.
 * Volumes are converted from the contract's default liquid unit into the selected unit and
 * truncated to whole numbers. setLiquidUnit measures the suffix width once, and both drawing and
 * intrinsic width reuse it.
 */
package com.zennezo.feeding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class LabelScaleDrawable extends ScaleDrawable {

    private final TextPaint valuePaint;

    private final TextPaint labelPaint;

    @Nullable
    private String label;

    @NonNull
    private LiquidUnit liquidUnit = LiquidUnit.OZ_US;

    /**
     * Half the height of the digit 1, added to the notch position to centre text vertically on it.
     */
    private final float labelHalfHeight;

    private float labelWidth;

    @Px
    private final int horizontalMargin;

    public LabelScaleDrawable(@NonNull Context context) {
        // Both paints share color and size and differ only in typeface, bold for numbers and
        // medium for the suffix.
        @ColorInt int normalColor = UIUtils.getColor(context, R.color.neutral7_5);
        Resources resources = context.getResources();
        float textSize = resources.getDimension(R.dimen.feeding_volume_analog_scale_label_size);
        valuePaint = new TextPaint();
        valuePaint.setColor(normalColor);
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
        labelPaint = new TextPaint();
        labelPaint.setColor(normalColor);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        Rect bounds = new Rect();
        valuePaint.getTextBounds("1", 0, 1, bounds);
        labelHalfHeight = bounds.height() / 2f;
        horizontalMargin = resources.getDimensionPixelSize(
                R.dimen.default_horizontal_margin_between_fields2_small);
    }

    public void setLiquidUnit(@NonNull LiquidUnit liquidUnit, @Nullable String suffix) {
        if (this.liquidUnit != liquidUnit || !TextUtils.equals(label, suffix)) {
            this.liquidUnit = liquidUnit;
            // A null or empty suffix removes the label and sets its width to zero; otherwise a
            // leading space separates it from the number.
            if (!TextUtils.isEmpty(suffix)) {
                label = " " + suffix;
                labelWidth = labelPaint.measureText(label);
            } else {
                label = null;
                labelWidth = 0;
            }
            invalidateSelf();
        }
    }

    /**
     * The cast truncates: if the conversion gives 5.9, the mark shows 5.
     */
    @NonNull
    private String formatVolume(double volume) {
        return String.valueOf(
                (long) liquidUnit.convert(volume, WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT)
        );
    }

    @Override
    public int getIntrinsicWidth() {
        // Width is the measured text of the maximum volume plus the suffix and a margin on each
        // side. A maximum of zero returns -1, meaning no intrinsic width.
        int w;
        double volume = getMaxVolume();
        if (!FeedingUtils.isEqual(volume, 0)) {
            w = (int) Math.ceil(valuePaint.measureText(formatVolume(volume)));
            if (!CommonUtils.isNearlyEqualFloat(labelWidth, 0f)) {
                w += (int) Math.ceil(labelWidth);
            }
            w += horizontalMargin * 2;
        } else {
            w = -1;
        }
        return w;
    }

    @Override
    public void drawMark(@NonNull Canvas canvas, float left, float top, float right, float bottom,
                         float notchStart, int markIndex) {
        // Text is right-aligned: the suffix ends at right and the number ends where the suffix
        // begins, all shifted left by the margin. Example: right 100, suffix 20 and number 30
        // wide, margin 8 give a suffix at 72 and a number at 42.
        canvas.save();
        canvas.translate(-horizontalMargin, 0f);
        // Mark values are multiples of the step, so mark 0 shows 0.
        double volume = getMarkVolumeStep() * markIndex;
        if (!TextUtils.isEmpty(label)) {
            canvas.drawText(label, 0, label.length(),
                    right - labelWidth, notchStart + labelHalfHeight, labelPaint);
        }
        String s = formatVolume(volume);
        float valueWidth = valuePaint.measureText(s);
        canvas.drawText(s, 0, s.length(),
                right - labelWidth - valueWidth, notchStart + labelHalfHeight, valuePaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the same alpha so the number and suffix fade together.
        valuePaint.setAlpha(alpha);
        labelPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        valuePaint.setColorFilter(colorFilter);
        labelPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because text leaves most of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
