// Stand-in for the Google Mobile Ads SDK's older NativeAppInstallAd: a native ad for an app.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
