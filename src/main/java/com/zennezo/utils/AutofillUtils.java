/*
 * Reports whether platform autofill can be used: the device must run Oreo or later, and the
 * AutofillManager service must exist, support autofill and be enabled.
 */
package com.zennezo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

import androidx.annotation.NonNull;

import com.zennezo.commons.utils.CompatibilityUtils;

public final class AutofillUtils {

    public static boolean isEnabled(@NonNull Context context) {
        // AutofillManager exists only from API 26, so older devices return false before the
        // service lookup.
        if (!CompatibilityUtils.HAS_OREO) {
            return false;
        }
        AutofillManager manager = context.getSystemService(AutofillManager.class);
        return manager != null && manager.isAutofillSupported() && manager.isEnabled();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void commit(@NonNull Context context) {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void cancel(@NonNull Context context) {
    }
}
