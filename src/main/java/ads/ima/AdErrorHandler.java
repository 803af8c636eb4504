/*
 * Handles errors reported by each loaded ads manager: it logs the SDK message, records the error
 * on the controller's current session, then asks the controller for the next tag.
 */
package ads.ima;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

public final class AdErrorHandler implements AdErrorEvent.AdErrorListener {
    public final AdsController owner;

    public AdErrorHandler(AdsController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("IMADBG", "Ad Error: " + adErrorEvent.getError().getMessage());
        owner.adsRequestState.reportError(adErrorEvent);
        owner.requestNextAd();
    }
}
