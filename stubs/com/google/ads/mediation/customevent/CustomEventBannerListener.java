// Stand-in for the legacy Google AdMob SDK's CustomEventBannerListener: how a custom banner event
// reports back to legacy mediation.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
