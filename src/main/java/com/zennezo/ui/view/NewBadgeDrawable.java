/*
 * Draws a fixed-size badge: a background drawable with the upper-cased label centered over it in
 * white bold text. Size, text size and label measurements are all taken once in the constructor,
 * and draw uses those stored values rather than getBounds. The background's bounds are fixed at
 * the same size.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class NewBadgeDrawable extends Drawable {

    public final String label;
    public final Drawable background;
    public final TextPaint paint;
    public final int width;
    public final int height;
    public final int textWidth;
    public final int textHeight;

    public NewBadgeDrawable(Context context) {
        background = UIUtils.getDrawable(context, R.drawable.new_badge_background);
        label = context.getString(R.string.new_badge_label).toUpperCase();
        Resources resources = context.getResources();
        width = resources.getDimensionPixelSize(R.dimen.new_badge_width);
        height = resources.getDimensionPixelSize(R.dimen.new_badge_height);

        // Bounds are set here so the badge has a size before any caller calls setBounds.
        setBounds(0, 0, width, height);
        background.setBounds(0, 0, width, height);

        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
        // Text size is half the badge height, e.g. a 40 px badge gets 20 px text.
        paint.setTextSize(height / 2f);

        Rect textBounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        background.draw(canvas);
        // Horizontally centers the measured text; the baseline is placed so the text bounds sit in
        // the middle. With width 80, height 40, textWidth 40, textHeight 14 this draws at x 20,
        // baseline 27.
        canvas.drawText(label, (width - textWidth) / 2f, (height + textHeight) / 2f, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
