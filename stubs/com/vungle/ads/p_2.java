// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// rewarded ad: watched to its end, it reports the reward.
package com.vungle.ads;

import android.content.Context;

public final class p_2 extends j_2 {
    public p_2(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected boolean rewarded() {
        return true;
    }
}
