/*
 * Pass-throughs to ContextCompat that read a colour resource as a packed ARGB int or as a
 * ColorStateList for the given context.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/** Colours of the context's theme, on every API level (ContextCompat). */
public final class ContextColors {

    private ContextColors() {
    }

    @ColorInt
    public static int getColor(@NonNull Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    @Nullable
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int id) {
        // May be null, so callers must check before using the list.
        return ContextCompat.getColorStateList(context, id);
    }
}
