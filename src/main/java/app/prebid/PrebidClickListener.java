/*
 * Click listener that passes each click, with the clicked view, to one of three static
 * PrebidNativeAd methods, chosen by the action code fixed when the listener is built.
 */
package app.prebid;

import android.view.View;

import org.prebid.mobile.PrebidNativeAd;

public final class PrebidClickListener implements View.OnClickListener {
    public PrebidClickListener(PrebidNativeAd ad, int action) {
        this.action = action;
        this.ad = ad;
    }
    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                PrebidNativeAd.c(this.ad, v);
                break;
            }
            case 1: {
                PrebidNativeAd.a(this.ad, v);
                break;
            }
            // Any action other than 0 or 1 goes to b.
            default: {
                PrebidNativeAd.b(this.ad, v);
                break;
            }
        }
    }
    public final PrebidNativeAd ad;
    public final int action;
}
