/*
 * Base for anything validation can check. Subclasses supply the view, the value and how a pass or
 * failure is shown, while the rule set built from the constructor's rules decides the result.
 * validate hands the field itself to that rule set.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public abstract class VerifiableField {

    public abstract View getView();
    public abstract Object getFieldValue();
    public abstract void notifyFieldInvalid(@StringRes int ruleResId);
    public abstract void notifyFieldValid(@StringRes int ruleResId);

    @NonNull
    public final RuleSet ruleSet;

    public VerifiableField(Rule ...rules) {
        ruleSet = new RuleSet(rules);
    }

    public SpannableStringBuilder getErrorMessage(@StringRes int ruleResId) {
        // The string is looked up through the view's resources, so subclasses whose getView throws
        // cannot use this.
        String errorString = getView().getResources().getString(ruleResId);
        return new SpannableStringBuilder(errorString);
    }

    /**
     * Wraps the text in a span colored with the theme's textColorPrimaryInverse, read from the
     * application context's theme. The color falls back to black when the attribute is missing.
     */
    public SpannableStringBuilder setColoredErrorMessage(String errorString) {
        Context context = getView().getContext().getApplicationContext();
        int[] attributes = new int[] { android.R.attr.textColorPrimaryInverse };
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributes);
        int resultColor = typedArray.getColor(0, Color.BLACK);
        // The TypedArray is recycled once the color has been read, as the platform requires.
        typedArray.recycle();
        SpannableStringBuilder err = new SpannableStringBuilder(errorString);
        ForegroundColorSpan fgcs = new ForegroundColorSpan(resultColor);
        // The span covers the whole message, from index 0 to its length.
        err.setSpan(fgcs, 0, errorString.length(), 0);
        return err;
    }

    public boolean validate(Context context) {
        return ruleSet.apply(this);
    }
}
