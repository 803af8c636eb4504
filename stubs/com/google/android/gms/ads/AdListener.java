// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks of an ad's life, each empty
// unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    /** Older form of the failure callback, with the error code only. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /** Tells the listener that a request failed, in both the old and the new form. */
    void fail(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
        onAdFailedToLoad(error);
    }
}
