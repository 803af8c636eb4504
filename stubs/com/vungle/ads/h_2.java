// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// ad that loads from bid markup: full-screen and native ads.
package com.vungle.ads;

import android.content.Context;

public abstract class h_2 implements BaseAd {
    protected final Context context;
    protected final String placementId;
    protected boolean loaded;

    protected h_2(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    protected abstract i_2 listener();

    /** Tells the listener that the ad has loaded. */
    protected abstract void reportLoaded();

    /** Loads the ad that the markup (the bid's payload, or null) describes. */
    public void load(String markup) {
        VungleAds.answer(() -> {
            loaded = true;
            reportLoaded();
        }, () -> {
            if (listener() != null) {
                listener().onAdFailedToLoad(this, VungleError.noServe());
            }
        });
    }
}
