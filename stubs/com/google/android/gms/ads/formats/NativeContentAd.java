// Stand-in for the Google Mobile Ads SDK's older NativeContentAd: a native ad for content.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
