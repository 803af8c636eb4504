/*
 * Handles a native ad's load callback. It stores the loaded ad on the view binder and runs the
 * binding callback, dispatching LOADED if that returns true. Any failure reports a RENDERER_ERROR
 * and finishes. finish does nothing once state is 5; otherwise it unregisters and releases the
 * stored ad and dispatches DESTROYED.
 */
package app.vast

import ads.ErrorType.RENDERER_ERROR
import ads.NimbusAd
import com.valtator.NimbusError
import com.vungle.ads.h_2
import com.vungle.ads.s_2
import com.vungle.ads.t_2

/**
 * Controller for a Vungle native ad bound through a [NativeViewBinder].
 */
class VungleNativeBinding(
    nimbusAd: NimbusAd,
    val viewBinder: NativeViewBinder,
) : VungleAdController(nimbusAd), t_2 {

    override fun finish() {
        if (state == 5) return
        viewBinder.nativeAd?.unregisterView()
        viewBinder.nativeAd?.adListener = null
        viewBinder.nativeAd = null
        dispatchEvent(AdEvent2.DESTROYED)
    }

    override fun onAdLoaded(baseAd: h_2) {
        // A loaded ad of any other type cannot be bound, so it is reported and finished.
        val nativeAd = baseAd as? s_2 ?: run {
            reportError(NimbusError(RENDERER_ERROR, "Error loading native ad.", null))
            finish()
            return
        }
        viewBinder.nativeAd = nativeAd
        // A binding that does not report success ends in a binding error
        when (viewBinder.bindingAdapter(viewBinder)) {
            true -> dispatchEvent(AdEvent2.LOADED)
            else -> {
                reportError(NimbusError(RENDERER_ERROR,
                    "Error binding native view. Please set VungleRenderer.delegate", null))
                finish()
            }
        }
    }
}
