// Stand-in for the Google Mobile Ads SDK's LoadAdError (newer than the served SDK): why an ad
// request failed.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    static final String DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer of this stand-in when a test has switched fill off: no ad to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }
}
