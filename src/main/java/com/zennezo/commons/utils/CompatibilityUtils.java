/*
 * Boolean API-level flags evaluated once, when the class loads, from Build.VERSION.SDK_INT. Each
 * HAS_ flag means that release or newer, IS_NOUGAT means exactly Nougat, and PRE_Q is the exact
 * complement of HAS_Q.
 */
package com.zennezo.commons.utils;

import android.os.Build;

public final class CompatibilityUtils {

    public static final boolean HAS_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean IS_NOUGAT = Build.VERSION.SDK_INT == Build.VERSION_CODES.N;

    public static final boolean HAS_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final boolean HAS_PIE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static final boolean PRE_Q = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    public static final boolean HAS_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean HAS_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean HAS_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /**
     * Mirrors the PendingIntent mutability flags, which are set to 0 below Android 12 (API 31), so
     * callers can OR them into flags unconditionally.
     */
    public static final class PendingIntent {
        public static int FLAG_MUTABLE;
        public static int FLAG_IMMUTABLE;
        static {
            if (HAS_S) {
                FLAG_MUTABLE = android.app.PendingIntent.FLAG_MUTABLE;
                FLAG_IMMUTABLE = android.app.PendingIntent.FLAG_IMMUTABLE;
            } else {
                FLAG_IMMUTABLE = 0;
                FLAG_MUTABLE = 0;
            }
        }
    }
}
