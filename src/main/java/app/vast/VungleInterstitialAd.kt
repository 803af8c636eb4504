package app.vast

import android.app.Activity
import ads.NimbusAd
import com.vungle.ads.h_2
import com.vungle.ads.j_2
import com.vungle.ads.z_2
import common.NimbusLifecycle

/**
 * Container for a Vungle fullscreen Ad.
 * We must hold on to the Vungle [j_2] in order to call play on it.
 */
class VungleInterstitialAd(
    nimbusAd: NimbusAd,
    val vungleAd: j_2,
    markup: String,
) : VungleAdController(nimbusAd), z_2 {

    init {
        // Playback waits until resume sets active, because onAdLoaded only plays while active.
        active = false
        vungleAd.adListener = this
        // Loading starts at construction, after the listener is set, so onAdLoaded reaches this
        // controller.
        vungleAd.load(markup)
    }

    /**
     * Properly finish our VungleAdController.
     * We should call this method when we are done.
     */
    override fun finish() {
        if (state == 5) return
        dispatchEvent(AdEvent2.DESTROYED)
        vungleAd.adListener = null
    }

    override fun resume() {
        active = true
        // Before state 2, onAdLoaded plays the ad later because active is now true.
        if (state == 2) {
            (NimbusLifecycle.currentActivity.get() as Activity?)?.let { vungleAd.play(it) }
        }
    }

    override fun onAdLoaded(baseAd: h_2) {
        super.onAdLoaded(baseAd)
        if (active) {
            (NimbusLifecycle.currentActivity.get() as Activity?)?.let { vungleAd.play(it) }
        }
    }

    override fun onAdRewarded(baseAd: h_2) {
        dispatchEvent(AdEvent2.COMPLETED)
    }
}
