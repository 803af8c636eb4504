/*
 * Edit text that draws a second hint string with its own color, size and paint, held in
 * TwoHintsHelper, while the field holds no text. The constructor reads the starting text, color
 * and size from attributes, falls back to the current hint color and text size, and builds the
 * hint paint. A size change lays the hint out at once. Drawable and error changes set dirty
 * instead, so onDraw lays it out before its next draw. Typeface changes are copied onto the hint
 * paint.
 */
package com.zennezo.ui.view;

import attrs.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;

import app.ui.widgets.TwoHintsHelper;
import app.ui.widgets.AdsMarker;

public class TwoHintsEditText extends AppCompatEditText {
    public final TwoHintsHelper hintHelper = new TwoHintsHelper(this);

    public void setSecondHintText(@StringRes int resid) {
        CharSequence text = getContext().getText(resid);
        hintHelper.setHint(text, true);
    }

    public void setSecondHintText(CharSequence secondHintText) {
        hintHelper.setHint(secondHintText, true);
    }

    public TwoHintsEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        int secondHintTextColor;
        float secondHintTextSize;
        CharSequence hintStartText;
        // Without attributes the hint starts empty, and its color and size mirror the field's own
        // current values.
        if (attrs != null) {
            Context ctx = getContext();
            TypedArray a = ctx.obtainStyledAttributes(attrs, AspectRatioStyleable.TwoHintsEditText,
                    android.R.attr.editTextStyle, 0);
            try {
                hintStartText = a.getString(0);
                secondHintTextColor = a.getColor(1, getCurrentHintTextColor());
                secondHintTextSize = a.getDimension(2, getTextSize());
            } finally {
                // recycle runs in finally so the TypedArray is returned even if a read throws.
                a.recycle();
            }
        } else {
            hintStartText = "";
            secondHintTextColor = getCurrentHintTextColor();
            secondHintTextSize = getTextSize();
        }

        final TwoHintsHelper hintHelper = this.hintHelper;
        hintHelper.hintTextColor = secondHintTextColor;
        hintHelper.hintTextSize = secondHintTextSize;
        final TextPaint hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintHelper.hintPaint = hintPaint;
        hintPaint.setColor(hintHelper.hintTextColor);
        hintPaint.setTextSize(hintHelper.hintTextSize);
        hintHelper.setHint(hintStartText, false);
    }

    public CharSequence getSecondHintText() {
        return hintHelper.hint;
    }

    @NonNull
    public Paint getSecondHintTextPaint() {
        return hintHelper.hintPaint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final TwoHintsHelper hintHelper = this.hintHelper;
        // measured is true while the field has text (see onTextChanged), so the second hint is
        // drawn only for an empty field. dirty is cleared before layoutHint, so each flagged
        // change leads to one layout.
        if (!hintHelper.measured) {
            if (hintHelper.dirty) {
                hintHelper.dirty = false;
                hintHelper.layoutHint();
            }
            canvas.drawText(hintHelper.hint, 0, hintHelper.hint.length(),
                    hintHelper.hintX, hintHelper.hintY, hintHelper.hintPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height, as before the first layout, skips the layout, and onDraw keeps
        // using the last computed position.
        if (w > 0 && h > 0) {
            hintHelper.layoutHint();
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int after) {
        final TwoHintsHelper hintHelper = this.hintHelper;
        // These null checks are needed because the superclass constructor can call overridden
        // methods like this one before the hintHelper field initializer has run.
        if (hintHelper != null) {
            hintHelper.measured = !TextUtils.isEmpty(text);
        }
        super.onTextChanged(text, start, before, after);
    }

    @Override
    public final void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                           @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        final TwoHintsHelper hintHelper = this.hintHelper;
        if (hintHelper != null) {
            hintHelper.dirty = true;
        }
    }

    @Override
    public final void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top,
                                                   @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        final TwoHintsHelper hintHelper = this.hintHelper;
        if (hintHelper != null) {
            hintHelper.dirty = true;
        }
    }

    @Override
    public final void setError(CharSequence error, Drawable icon) {
        final TwoHintsHelper hintheHelper = this.hintHelper;
        if (hintheHelper != null) {
            hintheHelper.dirty = true;
        }
        // Marks the hint for a new layout at the next draw, as the compound drawable setters above
        // do.
        super.setError(error, icon);
    }

    public void setOnErrorListener(@Nullable AdsMarker onErrorListener) {
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        final TwoHintsHelper hintHelper = this.hintHelper;
        if (hintHelper != null) {
            // hintPaint is null until the constructor assigns it, so a typeface set during
            // superclass construction is not copied.
            Paint hintPaint = hintHelper.hintPaint;
            if (hintPaint != null) {
                hintPaint.setTypeface(tf);
            }
        }
    }
}
