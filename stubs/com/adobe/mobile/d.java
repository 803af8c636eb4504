package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the analytics SDK's install-referrer step (its helper under the renamed name
 * {@code d}; the SDK is not served): keeps the referrer of the install broadcast in the SDK's
 * preferences, where a later launch report would read it.
 */
public final class d {

    /** The preferences file and key under which the referrer is kept. */
    public static final String PREFERENCES = "AdobeMobile";
    public static final String KEY_REFERRER = "installReferrer";

    private d() {
    }

    /** Keeps the broadcast's "referrer" extra; an install broadcast without one changes nothing. */
    public static void a(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null && !referrer.isEmpty()) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(KEY_REFERRER, referrer).apply();
        }
    }
}
