/*
 * Draws a fixed-size badge: a background drawable with an uppercased white label centered on it.
 * Size, text size and text extents are computed once in the constructor, and draw uses those
 * stored sizes rather than the current bounds.
 */
package app.ui.widgets;

import app.color.FontLoader;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextBadgeDrawable extends Drawable {
    public final Drawable icon;
    public final String label;
    public final TextPaint textPaint;
    public final int textWidth;
    public final int textHeight;
    public final int width, height;

    public TextBadgeDrawable(Context context) {
        icon = CommonUtils.getDrawableCompat(context, R.drawable.drawable_label_address);
        label = context.getString(R.string.text_badge_exclusive).toUpperCase();
        width = context.getResources().getDimensionPixelSize(R.dimen.bubble_badge_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.bubble_badge_height);
        // Badge and background both take the dimension-resource size at the origin.
        setBounds(0, 0, width, height);
        icon.setBounds(0, 0, width, height);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(FontLoader.loadFont(R.font.betina_regular, context));
        // Text size is half the badge height; the measured label extents below are used to center
        // it in draw.
        textPaint.setTextSize(height / 2f);
        Rect rect = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        icon.draw(canvas);
        // x centers the measured width and the baseline roughly centers the glyph height, e.g.
        // width 80, height 24, textWidth 40, textHeight 9 give x 20 and baseline 16.5.
        canvas.drawText(label, (width - textWidth) / 2f, (height + textHeight) / 2f, textPaint);
    }

    /**
     * Alpha and color filter are ignored; getOpacity still reports OPAQUE.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
