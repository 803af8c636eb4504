// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app):
// a native ad from a winning bid, with its renamed click handlers: a() for a click on the ad's call
// to action, b() on its other assets, c() on its privacy (AdChoices) view. The app's Prebid bidder
// asks for no bid, so no such ad is made; a click is noted on the ad.
package org.prebid.mobile;

import android.view.View;

public class PrebidNativeAd {
    private String lastClicked;

    private void click(View view, String what) {
        lastClicked = what;
    }

    public static void a(PrebidNativeAd ad, View view) {
        ad.click(view, "cta");
    }

    public static void b(PrebidNativeAd ad, View view) {
        ad.click(view, "asset");
    }

    public static void c(PrebidNativeAd ad, View view) {
        ad.click(view, "privacy");
    }
}
