// Stand-in for the consent SDK's preferences holder (not served): one named preferences file of
// the SDK, handed out by e(). The SDK names its files "com.lansano.otpublishers.headless.preference"
// followed by the short name ("OTT_DEFAULT_USER" gives "...preferenceOTT_DEFAULT_USER",
// ".OT_CMP_DEFAULT_USER" gives "...preference.OT_CMP_DEFAULT_USER"), the same files the app's copy
// of the SDK also opens by their full names. Only the members the app's copy of the SDK calls.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class c_2 {

    /** The prefix of every preferences file of the SDK. */
    public static final String PREFIX = "com.lansano.otpublishers.headless.preference";

    private final SharedPreferences preferences;

    public c_2(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public c_2(Context context, String name, int mode) {
        this.preferences = context.getSharedPreferences(PREFIX + name, mode);
    }

    public SharedPreferences e() {
        return preferences;
    }

    /** The same file as {@link #e()}, under the names other screens of the SDK call. */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences obtainPreferences() {
        return preferences;
    }
}
