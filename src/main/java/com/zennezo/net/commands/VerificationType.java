/*
 * Names the two verification modes and maps each to its wire string, with a lenient parser that
 * never fails.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum VerificationType {
    CODE("Code"),
    TOKEN("Token");

    @NonNull
    public String value;

    VerificationType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * Null, empty or unmatched input yields TOKEN. valueOf matches constant names
     * case-sensitively, so "CODE" gives CODE while "Code" gives TOKEN.
     */
    public static VerificationType from(@Nullable String value) {
        VerificationType type = TOKEN;
        if (!TextUtils.isEmpty(value)) {
            try {
                type = VerificationType.valueOf(value);
            } catch (IllegalArgumentException ignored) { }
        }
        return type;
    }
}
