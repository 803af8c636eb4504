// Stand-in for a utility class of the consent SDK (not served): the text check, the
// "is this SDK screen already showing" check and the stored TCF string that the app's copy of the
// SDK calls. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

public final class a_2 {

    private a_2() {
    }

    /**
     * True for null or empty text.
     */
    public static boolean p(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True when the activity already shows the SDK screen added under the given tag.
     */
    public static boolean i(FragmentActivity activity, String tag) {
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * The TCF consent string stored under the IAB key, or "" when none is stored.
     */
    @SuppressWarnings("deprecation")
    public static String l(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "");
    }
}
