/*
 * Auto-complete text field that draws a second hint through a SmallHintDrawer. The constructor
 * builds the drawer and initializes it from the view's styled attributes. The overridden draw,
 * size, text, error and typeface hooks then forward to the drawer. Hooks the base constructor may
 * call before the drawer exists check it for null. Helpers post the showing or dismissing of the
 * drop-down to run later on the view's queue.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.qualalia.view.R;

public class TwoHintsEditTextWithAutoComplete extends AppCompatAutoCompleteTextView {

    public SmallHintDrawer hintDrawer;

    /**
     * Reads the hint, its color and its size from styleable indexes 0, 1 and 2. Missing values
     * fall back to the current hint text color and the text size, and with no attributes the hint
     * is empty. Must run after hintDrawer is assigned.
     */
    public final void initHintDrawer(AttributeSet attrs, int defStyle) {
        int textColor;
        float textSize;
        String hint;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.TwoHintsEditTextWithAutoComplete, defStyle, 0);

            hint = a.getString(0);
            textColor = a.getColor(1,
                    getCurrentHintTextColor());
            textSize = a.getDimension(2,
                    getTextSize());

            a.recycle();
        } else {
            textColor = getCurrentHintTextColor();
            textSize = getTextSize();
            hint = "";
        }
        hintDrawer.init(hint, textColor, textSize);
    }

    public TwoHintsEditTextWithAutoComplete(Context context) {
        this(context, null);
    }

    public TwoHintsEditTextWithAutoComplete(Context context, AttributeSet attrs) {
        // Uses the platform auto-complete style as the default, so every constructor ends in the
        // three-argument one.
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public TwoHintsEditTextWithAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hintDrawer = new SmallHintDrawer(this);
        initHintDrawer(attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The hint is drawn after the base content so it appears on top.
        super.onDraw(canvas);
        // draw the second hint
        hintDrawer.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        hintDrawer.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // hintDrawer might be not initialized yet (we are here)
        // as we call onTextChanged inside TextView constructor
        if (hintDrawer != null) {
            hintDrawer.onTextChanged(text, start, lengthBefore, lengthAfter);
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Same guard as in onTextChanged, since the drawer is created only after the base
        // constructor returns.
        if (hintDrawer != null) {
            hintDrawer.setError(error, icon);
        }
        super.setError(error, icon);
    }

    /**
     * Null or empty clears the second hint; the view is invalidated when the hint changes.
     */
    public void setSecondHintText(@Nullable CharSequence hint) {
        hintDrawer.setText(hint);
    }

    public void setSecondHintText(@StringRes int hint) {
        hintDrawer.setText(getContext().getText(hint));
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (hintDrawer != null) {
            hintDrawer.setTypeface(tf);
        }
    }

    /**
     * Post runnable to show drop down after layout apply
     */
    public void postShowDropDown() {
        // Posting defers the call until the view's queued work, such as a pending layout, has run.
        post(new Runnable() {
            @Override
            public void run() {
                showDropDown();
            }
        });
    }

    /**
     * Post runnable to dismiss drop down after layout apply
     */
    public void postDismissDropDown() {
        post(new Runnable() {
            @Override
            public void run() {
                dismissDropDown();
            }
        });
    }
}
