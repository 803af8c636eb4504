// Stand-in for the consent SDK's preferences holder (not served): one named preferences file of
// the SDK ("OTT_DEFAULT_USER", ".OT_CMP_DEFAULT_USER"), handed out by e(). Only the members the
// app's copy of the SDK calls.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class c_2 {

    private final SharedPreferences preferences;

    public c_2(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public c_2(Context context, String name, int mode) {
        this.preferences = context.getSharedPreferences(name, mode);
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
