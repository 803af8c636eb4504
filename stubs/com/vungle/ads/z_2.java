// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// listener of a full-screen ad, told of its load as that ad and of its reward.
package com.vungle.ads;

public interface z_2 extends i_2 {
    default void onAdLoaded(h_2 baseAd) {
        onAdLoaded((BaseAd) baseAd);
    }

    void onAdRewarded(h_2 baseAd);
}
