// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// listener of a native ad, told of its load as that ad.
package com.vungle.ads;

public interface t_2 extends i_2 {
    void onAdLoaded(h_2 baseAd);
}
