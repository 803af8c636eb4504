// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the key under which a request carries its
// AdMob network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
