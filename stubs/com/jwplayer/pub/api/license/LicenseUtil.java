// Stand-in for the JW Player SDK's licence key holder (com.jwplayer; the SDK is not served). The player
// stand-in checks no licence: the key is only kept.
package com.jwplayer.pub.api.license;

import android.content.Context;

public final class LicenseUtil {

    private static String licenseKey;

    public void setLicenseKey(Context context, String key) {
        licenseKey = key;
    }
}
