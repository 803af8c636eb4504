package com.zennezo.ui.feeding;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A text view with a leading icon, as the date and time fields of the feeding entry screens show
 * them (DateTimePickerHelper). The icon's bounds are set by the caller, so it is placed as given.
 */
public final class IconTextField {

    @NonNull
    public final TextView textView;
    @NonNull
    public final Drawable icon;

    public IconTextField(@NonNull TextView textView, @NonNull Drawable icon) {
        this.textView = textView;
        this.icon = icon;
        textView.setCompoundDrawablesRelative(icon, null, null, null);
    }

    /** Shows the formatted value next to the icon. */
    public void setDescription(@Nullable CharSequence text) {
        textView.setText(text);
    }
}
