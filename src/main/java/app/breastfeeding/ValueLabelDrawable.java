/*
 * Draws the numeric volume value, with an optional unit label, at each grid line of the
 * GridLinesDrawable base. The text is right-aligned so that its right edge ends at the segment's
 * x. setUnitAndLabel changes what is shown and invalidates only when something differs.
 * getIntrinsicWidth reserves room for the widest value, the one for dataMax, plus the label.
 */
package app.breastfeeding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zennezo.R;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.CommonUtils;

import app.color.FontLoader;

import androidx.core.content.ContextCompat;
/**
 * Class {@code ValueLabelDrawable} draws volume value labels beside the grid lines.
 */
public final class ValueLabelDrawable extends GridLinesDrawable {

    public final TextPaint valuePaint = new TextPaint();
    public final TextPaint labelPaint;
    /**
     * Half the bounds height of the glyph "1", added to y so the digits sit vertically centred on
     * the grid line.
     */
    public final float halfTextHeight;
    public LiquidUnit unit = LiquidUnit.OZ_US;

    public String label;
    public float labelWidth;

    public ValueLabelDrawable(Context context) {
        int color = ContextCompat.getColor(context, R.color.data_label_value);
        float textSize = context.getResources().getDimension(R.dimen.data_label_size);
        valuePaint.setColor(color);
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(FontLoader.loadFont(R.font.gotham_medium, context));

        labelPaint = new TextPaint();
        labelPaint.setColor(color);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(FontLoader.loadFont(R.font.gotham_book, context));

        Rect r = new Rect();
        valuePaint.getTextBounds("1", 0, 1, r);
        halfTextHeight = r.height()/ 2.0f;
    }

    @Override
    public final void drawSegment(Canvas canvas, float x, float y, int index) {
        canvas.save();
        canvas.translate(0, 0);

        // The value at a line is dataValue times its index, converted to the current unit and
        // truncated to a whole number; for example, index 3 with dataValue 10 converts 30.
        double volume = dataValue * index;
        if (!TextUtils.isEmpty(label)) {
            canvas.drawText(label, 0, label.length(), x - labelWidth, y + halfTextHeight, labelPaint);
        }
        String text = String.valueOf((long) unit.convert(volume));
        float textWidth = valuePaint.measureText(text);
        // The value text ends where the label begins, so with no label (labelWidth 0) it ends
        // exactly at x.
        canvas.drawText(text, 0, text.length(), x - labelWidth - textWidth, y + halfTextHeight, valuePaint);
        canvas.restore();
    }

    public final void setUnitAndLabel(LiquidUnit unit, String label) {
        if (this.unit != unit || !TextUtils.equals(this.label, label)) {
            this.unit = unit;
            if (!TextUtils.isEmpty(label)) {
                // A leading space separates the label from the value, and its width is measured
                // with the label's own typeface for later layout.
                this.label = " " + label;
                this.labelWidth = labelPaint.measureText(this.label);
            } else {
                this.label = null;
                this.labelWidth = 0;
            }
            invalidateSelf();
        }
    }

    @Override
    public final int getIntrinsicWidth() {
        // A dataMax of about zero gives -1, the Drawable convention for no intrinsic width;
        // otherwise the width is the converted dataMax text plus the label width, each rounded up.
        if (!CommonUtils.isNearlyEqual(dataMax, 0.0d)) {
            int textWidth = (int) Math.ceil(
                    valuePaint.measureText(String.valueOf((long) unit.convert(dataMax))));
            if (!CommonUtils.isNearlyEqualFloat(labelWidth, 0.0f)) {
                textWidth += (int) Math.ceil(labelWidth);
            }
            return textWidth;
        }
        return -1;
    }

    // Drawable

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        valuePaint.setAlpha(alpha);
        labelPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        valuePaint.setColorFilter(colorFilter);
        labelPaint.setColorFilter(colorFilter);
    }

}
