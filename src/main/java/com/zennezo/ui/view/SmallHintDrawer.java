/*
 * Draws a second, smaller hint inside a TextView, aligned to its right edge. The owning view
 * creates it, calls init to build the paint and measure the hint, and forwards its draw, size,
 * text, error and drawable events. Changes that affect placement set layoutDirty, and the next
 * onDraw recomputes the position before drawing. The hint is drawn only while the field's text is
 * empty. init must run before any call that measures or draws, because the paint is created there.
 */
package com.zennezo.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Class which allows to show two hints (like in material design specifications).
 * We should use it exclusively with {@link TextView}.<br>
 */
public class SmallHintDrawer {

    public final TextView view;
    public CharSequence hint;
    public int textColor;
    public float textSize;

    // hint x position
    public float hintX;
    // hint y position
    public float hintY;

    // View dirty flag
    public boolean layoutDirty;

    /**
     * Measured advance of the current hint in the paint, used to right-align it.
     */
    public float hintWidth;
    public boolean hidden;
    public TextPaint paint;

    /**
     * Shared scratch rect, holding both the hint's text bounds and drawable bounds in
     * getDrawableWidth.
     */
    public final Rect textBounds;

    public SmallHintDrawer(TextView view) {
        this.view = view;
        this.hint = "";
        this.hidden = false;
        this.textBounds = new Rect();
    }

    /**
     * Position the hint depending on the view size and gravity
     */
    public final void updateHintPosition() {
        // Paddings must be read first, because collecting them reuses textBounds and would
        // overwrite the text bounds measured below. As an example of the x position, a width of
        // 300, a hint width of 80 and a right padding of 16 put the hint's left edge at 204.
        int compoundPadding[] = getCompoundPaddings();
        // hint starts from the right hand side of the view
        hintX = view.getWidth() - hintWidth - compoundPadding[2 /* paddingright */];
        // hint will be below the center
        // let calculate it
        Rect box = textBounds;
        String s = hint.toString();
        paint.getTextBounds(s, 0, s.length(), box);
        int height = box.height();
        int paddingTop = compoundPadding[1 /* padding top */];
        int paddingBottom = compoundPadding[3 /* padding bottom */];
        // In the default centered case, top and bottom paddings of 10, a glyph height of 20 and a
        // view height of 100 give 10 + (20 + 100 - 20) / 2 = 60. The baseline is then at 60 and
        // the glyph spans 40 to 60, centered in the 10 to 90 content area.
        switch (view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default: {
                hintY = paddingTop + (
                        height + view.getHeight() - paddingTop - paddingBottom) / 2f;
                break;
            }
            case Gravity.TOP: {
                hintY = paddingTop + height;
                break;
            }
            case Gravity.BOTTOM: {
                // Bottom gravity puts the baseline right on the bottom padding edge.
                hintY = view.getHeight() - paddingBottom;
                break;
            }
        }
    }

    public final int getDrawableWidth(@Nullable Drawable drawable) {
        if (drawable != null) {
            drawable.copyBounds(textBounds);
            return textBounds.width();
        } else {
            return 0;
        }
    }

    /**
     * Returns the left, top, right and bottom paddings in that order, starting from the TextView's
     * compound paddings. While an error is shown, the view's bottom padding is added to the right
     * side.
     */
    public final int[] getCompoundPaddings() {
        int[] r = new int[4];
        Drawable[] dr = view.getCompoundDrawables();
        // left padding
        r[0] = view.getCompoundPaddingLeft();
        // top padding
        r[1] = view.getCompoundPaddingTop();
        // right padding
        r[2] = view.getCompoundPaddingRight() +
                (!TextUtils.isEmpty(view.getError()) ? view.getPaddingBottom() : 0);
        // bottom padding
        r[3] = view.getCompoundPaddingBottom();

        // Sides are compared by identity, so a relative drawable that is the same object as the
        // absolute one adds nothing.
        Drawable[] rdr = view.getCompoundDrawablesRelative();
        // a relative drawable that differs from the absolute one adds its width
        if (dr[0] != rdr[0]) {
            r[0] += getDrawableWidth(rdr[0]);
        }
        if (dr[1] != rdr[1]) {
            r[1] += getDrawableWidth(rdr[1]);
        }
        if (dr[2] != rdr[2]) {
            r[2] += getDrawableWidth(rdr[2]);
        }
        if (dr[3] != rdr[3]) {
            r[3] += getDrawableWidth(rdr[3]);
        }
        return r;
    }

    /**
     * Does nothing when the text is unchanged. Otherwise null or empty becomes the empty string,
     * so the hint is never null afterwards. The width is then re-measured with the current paint
     * and the position is marked for recalculation.
     */
    public final void updateHint(@Nullable CharSequence hint, boolean invalidate) {
        if (!TextUtils.equals(this.hint, hint)) {
            if (TextUtils.isEmpty(hint)) {
                hint = "";
            }
            this.hint = hint;
            hintWidth =
                    paint.measureText(hint, 0, hint.length());
            this.layoutDirty = true;
            if (invalidate) {
                view.invalidate();
            }
        }
    }

    // public API
    public void init(@Nullable CharSequence hint,
                     int textColor, float textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
        // A new paint is built on each init, so calling init again also drops any typeface set
        // earlier.
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
        updateHint(hint, false);
    }

    public void onDraw(Canvas canvas) {
        if (!hidden) {
            // The flag is cleared before recomputing, so each change is laid out once, on the
            // first draw after it.
            if (layoutDirty) {
                // update hint position
                layoutDirty = false;
                updateHintPosition();
            }
            CharSequence hint = this.hint;
            canvas.drawText(hint, 0, hint.length(), hintX, hintY, paint);
        }
    }

    public void setTypeface(Typeface tf) {
        TextPaint paint = this.paint;
        if (paint != null) {
            paint.setTypeface(tf);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero-size passes are skipped. Otherwise the position updates at once, without clearing
        // layoutDirty.
        if (w > 0 && h > 0) {
            updateHintPosition();
        }
    }

    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Any non-empty text hides the hint; it shows again once the text is cleared.
        hidden = !TextUtils.isEmpty(text);
    }

    public void setCompoundDrawables(@Nullable Drawable left,
                                     @Nullable Drawable top,
                                     @Nullable Drawable right,
                                     @Nullable Drawable bottom) {
        // The drawable arguments are ignored, because the position is recomputed from the view
        // itself at the next draw.
        layoutDirty = true;
    }

    public void setCompoundDrawablesRelative(@Nullable Drawable start,
                                             @Nullable Drawable top,
                                             @Nullable Drawable end,
                                             @Nullable Drawable bottom) {
        layoutDirty = true;
    }

    public void setError(CharSequence error, Drawable iconError) {
        layoutDirty = true;
    }

    public void setText(@Nullable CharSequence hint) {
        updateHint(hint, true);
    }
}
