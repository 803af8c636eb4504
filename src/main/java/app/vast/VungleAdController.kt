/*
 * Bridges Vungle ad callbacks onto AdController. Impressions and clicks are first reported through
 * CommonUtils for the wrapped ad, then dispatched to listeners. Load and playback failures become
 * controller errors carrying the Vungle message, and then end the ad through finish. A load
 * dispatches LOADED.
 */
package app.vast

import app.ads.ErrorType
import ads.NimbusAd
import app.consent2.CommonUtils
import com.valtator.NimbusError
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import com.vungle.ads.i_2

abstract class VungleAdController(@JvmField val nimbusAd: NimbusAd) : AdController(),
    i_2 {

    final override fun onAdEnd(baseAd: BaseAd) {
        finish()
    }

    final override fun onAdImpression(baseAd: BaseAd) {
        CommonUtils.handleAdEvent(nimbusAd, AdEvent2.IMPRESSION)
        dispatchEvent(AdEvent2.IMPRESSION)
    }

    /**
     * As with impressions, CommonUtils sees the click before any listener does.
     */
    final override fun onAdClicked(baseAd: BaseAd) = dispatchEvent(AdEvent2.CLICKED.also {
        CommonUtils.handleAdEvent(nimbusAd, it)
    })

    final override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        reportError(NimbusError(
            ErrorType.CONTROLLER_ERROR, "Error during Vungle ad playback " + adError.errorMessage, adError
        ))
        finish()
    }

    final override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        reportError(NimbusError(
            ErrorType.CONTROLLER_ERROR, "Error during Vungle ad load " + adError.errorMessage, adError
        ))
        finish()
    }

    /**
     * Unlike the other callbacks this one is not final, so subclasses may replace the load
     * handling.
     */
    override fun onAdLoaded(baseAd: BaseAd) = dispatchEvent(AdEvent2.LOADED)

    final override fun onAdLeftApplication(baseAd: BaseAd) { }

    final override fun onAdStart(baseAd: BaseAd) { /* no-op */ }
}
