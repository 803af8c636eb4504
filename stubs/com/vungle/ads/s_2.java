// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// native ad, whose assets the app binds into its own views.
package com.vungle.ads;

import android.content.Context;

public final class s_2 extends h_2 {
    private t_2 adListener;

    public s_2(Context context, String placementId) {
        super(context, placementId);
    }

    public t_2 getAdListener() {
        return adListener;
    }

    public void setAdListener(t_2 adListener) {
        this.adListener = adListener;
    }

    @Override
    protected i_2 listener() {
        return adListener;
    }

    @Override
    protected void reportLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded((h_2) this);
        }
    }

    /** Releases the app's views that showed the ad. */
    public void unregisterView() {
        loaded = false;
    }
}
