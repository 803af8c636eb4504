/*
 * Draws a round avatar: a circle in one of five colours picked from a name, holding the name's
 * first letter in upper case, or a person icon when the name has no letter. setName picks letter
 * and colour, onBoundsChange recomputes centre, radius and the text or icon placement, and draw
 * only reads these cached values.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import app.color.FontLoader;
import androidx.core.content.ContextCompat;
public final class InitialsAvatarDrawable extends Drawable {
    /**
     * Colour resource ids; setName indexes them by the name's hash, so a given name always maps to
     * the same entry.
     */
    public static final int[] COLORS = new int[]{
            R.color.avatar_color_1,
            R.color.avatar_color_2,
            R.color.avatar_color_3,
            R.color.avatar_color_4,
            R.color.avatar_color_5
    };

    public final Paint circlePaint;
    public final TextPaint textPaint;
    public final Context context;
    public Drawable icon;
    public String initial;
    /**
     * Filled by layoutText, layoutIcon and onBoundsChange; draw scales the initial by textScale
     * about the centre at textX, textY, and translates the icon by iconX, iconY.
     */
    public float textScale;
    public float centerY;
    public float centerX;
    public float radius;
    public float textX;
    public float textY;
    public float iconX;
    public float iconY;

    public InitialsAvatarDrawable(Context context) {
        this.context = context;
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(ContextCompat.getColor(context,
                                                          COLORS[0]));

        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(ContextCompat.getColor(context,
                                                        R.color.avatar_text_color));
        this.textPaint.setTypeface(FontLoader.loadFont(R.string.theme_font_bold,
                                                       context));
    }

    /**
     * Takes the first character for which Character.isLetter holds, so " 3am" gives A; a null,
     * empty or letterless name leaves the initial null.
     */
    public void setName(String name) {
        String initial = null;

        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            for (char c : chars) {
                if (Character.isLetter(c)) {
                    initial = String.valueOf(c).toUpperCase();
                    break;
                }
            }
        }

        this.initial = initial;

        // A null or empty name always gets the first colour.
        int colorIdx = TextUtils.isEmpty(name) ? 0 : Math.abs(name.hashCode()) % COLORS.length;
        circlePaint.setColor(ContextCompat.getColor(context, COLORS[colorIdx]));

        // With an initial the text is laid out again; without one, the person icon is loaded only
        // once, and an icon kept from before was already placed by onBoundsChange.
        if (!TextUtils.isEmpty(this.initial)) {
            layoutText(getBounds());
        } else if (icon == null) {
            icon = CommonUtils.getDrawableCompat(context, R.drawable.ic_person_white_24dp);
            layoutIcon(getBounds());
        }

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (!TextUtils.isEmpty(initial)) {
            canvas.save();
            canvas.scale(textScale, textScale, centerX, centerY);
            canvas.drawText(initial, textX, textY, textPaint);
            canvas.restore();
        } else if (icon != null) {
            canvas.save();
            canvas.translate(iconX, iconY);
            icon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // not supported
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // not supported
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        centerX = bounds.exactCenterX();
        centerY = bounds.exactCenterY();
        radius = centerX;

        if (icon != null) {
            layoutIcon(bounds);
        }

        if (!TextUtils.isEmpty(initial)) {
            textPaint.setTextSize(bounds.height()); // 100% height
            layoutText(bounds);
        }
    }

    public void layoutText(Rect bounds) {
        Rect extraBounds = new Rect();
        textPaint.getTextBounds(initial, 0, initial.length(), extraBounds);
        float textHeight = extraBounds.height();
        // The baseline is placed so a glyph of textHeight resting on it is vertically centred:
        // height 100 and glyph height 72 give textY 86.
        textY = (textHeight + bounds.height()) / 2f;
        textX = (bounds.width() - textPaint.measureText(initial)) / 2f;
        // Drawn scaled about the centre so the glyph fills 45% of the height: 100 * 0.45 / 72 =
        // 0.625, a 45-pixel glyph.
        textScale = bounds.height() * 0.45f /* 45% height */ / textHeight;
    }

    /**
     * Sizes the icon to half the bounds and centres it: bounds of 48 by 48 give a 24 by 24 icon at
     * offset 12, 12.
     */
    public void layoutIcon(Rect bounds) {
        icon.setBounds(0, 0, bounds.width() / 2, bounds.height() / 2);
        iconX = (bounds.width() - icon.getBounds().width()) / 2f;
        iconY = (bounds.height() - icon.getBounds().height()) / 2f;
    }
}
