// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): whether ads are
// answered. The ad service is not part of this project: a load is answered on the device with a
// plain ad made from it, unless a test's own call to setNoFill(true) makes it end in "no fill".
package com.vungle.ads;

import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    private static volatile boolean noFill;

    private VungleAds() {
    }

    /** For tests only: true makes every following load end in "no fill". */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    /** Runs a load's answer on the main thread: the ad's own, or "no fill" when switched off. */
    static void answer(Runnable fill, Runnable failure) {
        final boolean filled = !noFill;
        new Handler(Looper.getMainLooper()).post(filled ? fill : failure);
    }
}
