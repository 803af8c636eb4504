// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd (newer than the served SDK): a
// full-screen ad. The ad service is not part of this project, so a load is answered, on the main
// thread, with a plain interstitial (com.google.android.gms.ads.PlainAds): shown, it covers the
// activity's content with a blank view and a close button, and reports its full-screen callbacks.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlainAds;

public abstract class AdManagerInterstitialAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        final LoadAdError error = PlainAds.answer(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new PlainInterstitialAd());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
