// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the SDK's start,
// with its task that reads the user's consent strings (IAB TCF) from the default preferences.
package org.prebid.mobile.rendering.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SdkInitializer {
    static volatile String consentString;

    private SdkInitializer() {
    }

    public static final class UserConsentFetcherTask implements Runnable {
        @Override
        public void run() {
            Context context = PrebidContextHolder.a;
            if (context != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                consentString = preferences.getString("IABTCF_TCString", null);
            }
        }
    }
}
