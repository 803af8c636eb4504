// Stand-in for the Google Mobile Ads SDK's CustomEventBannerListener: how a custom banner event
// reports back to mediation.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);
}
