// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// interstitial ad.
package com.vungle.ads;

import android.content.Context;

public final class y_2 extends j_2 {
    public y_2(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected boolean rewarded() {
        return false;
    }
}
