// Stand-in for the Google Mobile Ads SDK's OnAdManagerAdViewLoadedListener (newer than the served
// SDK): told when a backfill banner has loaded.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
