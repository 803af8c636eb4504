/*
 * Adapts a CheckBox to the validation framework, with the checked state as the field's value. The
 * constructor records the box drawable's current color filter and builds an error tint once.
 * notifyFieldInvalid applies that tint and shows the message in the optional TextView or, without
 * one, as a Toast. notifyFieldValid restores the recorded filter and hides and clears that
 * TextView.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class CheckBoxVerifable extends VerifiableField {
    @NonNull
    public final Context context;
    @NonNull
    public final CheckBox checkBox;

    @Nullable
    public final TextView errorText;
    @Nullable
    public final ColorFilter defaultColorFilter;
    @Nullable
    public final ColorFilter errorColorFilter;

    public CheckBoxVerifable(@NonNull CheckBox checkBox, @Nullable TextView errorText, @NonNull Rule... rules) {
        super(rules);
        this.context = checkBox.getContext();
        this.checkBox = checkBox;
        this.errorText = errorText;
        // The filter is read here, at construction, so the one restored later is whatever the
        // drawable had then. A null default clears any tint on restore.
        Drawable buttonDrawable = checkBox.getButtonDrawable();
        if (buttonDrawable != null) {
            defaultColorFilter = buttonDrawable.getColorFilter();
            // SRC_IN paints the drawable's shape entirely in the resource color.
            errorColorFilter = new PorterDuffColorFilter(
                    UIUtils.getColor(context, R.color.secondary4_5),
                    PorterDuff.Mode.SRC_IN);
        } else {
            defaultColorFilter = errorColorFilter = null;
        }
    }

    public CheckBoxVerifable(@NonNull CheckBox checkBox, @NonNull Rule... rules) {
        this(checkBox, null, rules);
    }

    @Override
    public Object getFieldValue() {
        return checkBox.isChecked();
    }

    @Override
    public View getView() {
        return checkBox;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int errTextResId) {
        Drawable buttonDrawable = checkBox.getButtonDrawable();
        if (buttonDrawable != null) {
            buttonDrawable.setColorFilter(errorColorFilter);
        }
        // With no error TextView nothing stays on screen, so every invalid notification shows a
        // new short Toast.
        if (errorText == null) {
            Toast.makeText(context, errTextResId, Toast.LENGTH_SHORT).show();
        } else {
            errorText.setText(errTextResId);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyFieldValid(@StringRes int errTextResId) {
        Drawable buttonDrawable = checkBox.getButtonDrawable();
        if (buttonDrawable != null) {
            buttonDrawable.setColorFilter(defaultColorFilter);
        }
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
            errorText.setText(null);
        }
    }
}
