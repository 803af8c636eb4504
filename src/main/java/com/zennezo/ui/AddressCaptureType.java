/*
 * Three address capture cases; safeValueOf returns null instead of throwing for a null or unknown
 * name.
 */
package com.zennezo.ui;

import androidx.annotation.Nullable;

public enum AddressCaptureType {
    REGISTRATION,

    INTERCEPT,

    COMPLETE_PROFILE;

    @Nullable
    public static AddressCaptureType safeValueOf(String stringName) {
        try {
            return valueOf(stringName);
        }
        catch (Throwable t) {
            return null;
        }
    }
}
