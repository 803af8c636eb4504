// Stand-in for a helper of the consent SDK (not served): preference reads, logging and themed
// inflation for the app's copy of the SDK's screens. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

public final class OTThemeHelper {

    private OTThemeHelper() {
    }

    /** A stored flag of the SDK's preferences, or defValue when none is stored. */
    public static boolean getBooleanPreference(boolean defValue, SharedPreferences preferences, String key) {
        return b_2.z(defValue, preferences, key);
    }

    /** The preferences file whose name is the builder's text followed by {@code name}. */
    public static SharedPreferences getUserPreferences(StringBuilder builder, String name, Context context, int mode) {
        return b_2.k(builder, name, context, mode);
    }

    /** Logs an error from {@code tag}: what failed and the failure's message. */
    public static void logError(String message, String detail, String tag) {
        b_2.w(message, detail, tag);
    }

    /** An inflater like {@code inflater} whose views take the given theme. */
    public static LayoutInflater getThemedInflater(Context context, int theme, LayoutInflater inflater) {
        return inflater.cloneInContext(new ContextThemeWrapper(context, theme));
    }

    /**
     * The system service {@code name}; {@code context} (a parameter named {@code argument}) must not
     * be null, and a missing service fails with {@code message}.
     */
    public static Object getSystemServiceChecked(Context context, String argument, String name, String message) {
        if (context == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + argument);
        }
        Object service = context.getSystemService(name);
        if (service == null) {
            throw new NullPointerException(message);
        }
        return service;
    }
}
