package com.zennezo.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The canvas an ImageTransform draws a photo onto: its size, frame, the header and footer bars, and
 * the label written in the footer. The bars and text are sized from the canvas
 * width, so a thumbnail and a full-size image look alike.
 */
public final class TransformParams {

    public final int width;
    public final int height;
    public final int color;

    // Frame (framed layout)
    public final int border;
    public final int strokeWidth;

    // Bars
    public final int headerHeight;
    public final int footerHeight;
    public final int bottomPadding;

    // Label, bottom right in the footer
    public final CharSequence label;
    public final boolean showLabel;
    public final TextPaint labelPaint;
    public final float labelWidth;
    public final int labelMargin;
    public final int labelOffset;

    // Caption, above the label; no caller sets one, so it isn't drawn
    public final CharSequence caption = null;
    public final boolean showCaption = false;
    public final TextPaint captionPaint;
    public final float captionWidth = 0F;
    public final int captionMargin;
    public final int captionOffset;
    public final int captionShift;

    public TransformParams(Context context, @Nullable String label, int width, int height,
                           @ColorRes int colorRes) {
        this.width = width;
        this.height = height;
        this.color = UIUtils.getColor(context, colorRes);

        border = Math.max(1, width / 25);
        strokeWidth = Math.max(1, width / 200);
        headerHeight = width / 12;
        footerHeight = width / 8;
        bottomPadding = footerHeight / 4;

        labelPaint = createPaint(footerHeight * 0.4F, color);
        // The text's top sits this far above the bottom edge, which centres it in the footer.
        final int textHeight = (int) (labelPaint.descent() - labelPaint.ascent());
        labelMargin = border;
        labelOffset = (footerHeight + textHeight) / 2;
        this.label = label;
        showLabel = !TextUtils.isEmpty(label);
        labelWidth = showLabel ? labelPaint.measureText(label) : 0F;

        captionPaint = createPaint(footerHeight * 0.3F, color);
        captionMargin = border;
        captionOffset = labelOffset;
        captionShift = textHeight;
    }

    private static TextPaint createPaint(float textSize, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return paint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransformParams that = (TransformParams) o;
        return width == that.width && height == that.height && color == that.color
                && TextUtils.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, color, label == null ? null : label.toString());
    }

    @Override
    public String toString() {
        return "TransformParams{width=" + width + ", height=" + height + ", color=" + color
                + ", label=" + label + "}";
    }
}
