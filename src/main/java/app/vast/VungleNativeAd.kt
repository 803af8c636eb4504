package app.vast

import android.view.ViewGroup
import ads.NimbusAd
import com.vungle.ads.E_2
import com.vungle.ads.g_2

/**
 * Controller for a Vungle banner view shown inside [container].
 */
class VungleNativeAd(
    nimbusAd: NimbusAd,
    val container: ViewGroup,
    ad: E_2,
) : VungleAdController(nimbusAd), g_2 {

    // The container is the ad view when it is an AdContainer, otherwise the banner view itself is
    private var vungleAd: E_2? = ad
    override val adView: ViewGroup = container as? AdContainer ?: ad

    init {
        // The listener is attached here, so the adapter's later load call cannot miss callbacks.
        ad.adListener = this
    }

    override fun finish() {
        if (state == 5) return
        vungleAd?.let {
            // If a teardown step throws, the rest are skipped and vungleAd is kept, but DESTROYED
            // is still dispatched.
            runCatching {
                it.finishAd()
                it.adListener = null
                (adView.parent as? ViewGroup)?.removeView(adView)
                (container as? AdContainer)?.removeViews()
                vungleAd = null
            }
        }
        dispatchEvent(AdEvent2.DESTROYED)
    }
}
