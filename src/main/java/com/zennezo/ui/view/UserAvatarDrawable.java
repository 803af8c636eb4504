/*
 * Round avatar drawable that fills a colored circle and draws either the user's first letter or a
 * person icon in it. setUserName picks the initial and a background color from the name, and loads
 * the default icon when there is no letter. onBoundsChange recomputes the circle, text size and
 * icon placement for new bounds, and draw uses those cached values. When both exist, the initial
 * is drawn instead of the icon.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class UserAvatarDrawable extends Drawable {

    /**
     * Color resources chosen by name hash in setUserName; index 0 is also used for empty names.
     */
    public static final int[] avatarBackgroundColors = {
            R.color.default_user_avatar_bg_color_green,
            R.color.default_user_avatar_bg_color_red,
            R.color.default_user_avatar_bg_color_yellow,
            R.color.default_user_avatar_bg_color_purple,
            R.color.default_user_avatar_bg_color_blue,
    };

    public final Context context;
    public final Paint circlePaint;
    public final TextPaint textPaint;
    public float radius;
    public float centerX;
    public float centerY;

    public String initial;
    public float textX;
    public float textY;
    public float textScale;
    public Drawable icon;
    public float iconX;
    public float iconY;

    public UserAvatarDrawable(Context context) {
        this.context = context;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bgColorIdx = 0;
        // Starts with the first color until setUserName picks one.
        circlePaint.setColor(UIUtils.getColor(context, avatarBackgroundColors[bgColorIdx]));

        int textColor = R.color.text_color_primary_inverse3;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(UIUtils.getColor(context, textColor));
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
    }

    /**
     * Sizes the icon to half the bounds and stores the offset that centers it; for 64x64 bounds
     * the icon is 32x32 at offset 16,16. Requires icon to be set.
     */
    public final void updateIconBounds(Rect bounds) {
        icon.setBounds(0, 0, bounds.width() / 2,
                bounds.height() / 2);
        iconX = (bounds.width() - icon.getBounds().width()) / 2f;
        iconY = (bounds.height() - icon.getBounds().height()) / 2f;
    }

    /**
     * Lays out the initial at the current text size. It is centered horizontally by its advance,
     * and the baseline is placed so the glyph box is centered vertically. textScale is chosen so
     * the drawn glyph is 45 percent of the bounds height. For example, a bounds height of 100 and
     * a glyph height of 70 give a scale of about 0.64, so the glyph draws 45 pixels tall.
     */
    public final void updateTextLayout(Rect bounds) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(initial, 0, initial.length(), textBounds);
        int textHeight = textBounds.height();
        textY = (bounds.height() + textHeight) / 2f;
        textX = (bounds.width() - textPaint.measureText(initial)) / 2f;
        textScale = (0.45f * bounds.height()) / textHeight;
    }

    public final boolean hasIcon() {
        return icon != null;
    }

    public final boolean hasInitial() {
        return !TextUtils.isEmpty(initial);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (hasInitial()) {
            canvas.save();
            // Scaling around the center keeps the centered glyph in place while shrinking it.
            canvas.scale(textScale, textScale, centerX, centerY);
            canvas.drawText(initial, textX, textY, textPaint);
            canvas.restore();
        } else if (hasIcon()) {
            canvas.save();
            canvas.translate(iconX, iconY);
            icon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        centerX = bounds.exactCenterX();
        centerY = bounds.exactCenterY();
        // The radius equals the center's x coordinate, which is half the width when the bounds
        // start at x = 0.
        radius = centerX;
        if (hasIcon()) {
            updateIconBounds(bounds);
        }
        if (hasInitial()) {
            // The text size follows the bounds height before layout, and textScale then rescales
            // from that size.
            textPaint.setTextSize(bounds.height());
            updateTextLayout(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // NOP
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // NOP
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the first letter in the name, upper-cased; for example "  anna" gives "A". Empty
     * names and names with no letter give null.
     */
    public static String getInitial(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        for (char ch : userName.toCharArray()) {
            if (Character.isLetter(ch)) {
                return String.valueOf(ch).toUpperCase();
            }
        }
        return null;
    }

    public void setUserName(Context context, String userName) {
        initial = getInitial(userName);
        // For example, a hash of 12 gives index 12 % 5 = 2, the yellow entry; an empty name always
        // uses the first color.
        int index = TextUtils.isEmpty(userName) ? 0
                : Math.abs(userName.hashCode()) % avatarBackgroundColors.length;
        circlePaint.setColor(UIUtils.getColor(context, avatarBackgroundColors[index]));
        // The layout uses the current bounds and the text size from the last bounds change. With
        // no initial, an existing icon is kept, and the default icon is loaded only when none is
        // set.
        if (hasInitial()) {
            updateTextLayout(getBounds());
        } else if (!hasIcon()) {
            icon = UIUtils.getDrawable(this.context, R.drawable.ic_person_white_32dp);
            updateIconBounds(getBounds());
        }
        invalidateSelf();
    }
}
