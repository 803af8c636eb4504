/*
 * Turns a NimbusAd into Vungle ad objects. createAd wraps a fullscreen ad in VungleInterstitialAd,
 * which loads it. render either binds a native ad through NativeViewBinder or adds a sized banner
 * view to the container. Both methods derive the same format number and route it through
 * VungleAdapterMappings.formatCases. Any failure is caught: createAd logs it and returns null,
 * while render sends a RENDERER_ERROR to the listener cast as ErrorListener.
 */
package app.vast

import android.content.Context
import android.view.ViewGroup
import ads.ErrorListener
import ads.ErrorType.RENDERER_ERROR
import ads.NimbusAd
import app.callbacks.CallbackLambda
import com.valtator.NimbusError
import com.vungle.ads.C_2
import com.vungle.ads.E_2
import com.vungle.ads.p_2
import com.vungle.ads.s_2
import com.vungle.ads.y_2
import common.AdLogger
import enums.IntValueHelper

object VungleAdapter : AdLoader, AdRenderer {

    /**
     * Any exception, including a null placementId reaching the !! operator, is logged and turns
     * into a null result.
     */
    override fun createAd(ad: NimbusAd, context: Context): AdController? = runCatching {
        // The rewarded flag is checked before the type. An unknown type falls back to 1, the same
        // as static. For example, a video ad without the flag gives 2.
        val format = if (ad.extras()["is_rewarded"].toBoolean()) {
            4
        } else {
            when (ad.type()) {
                "static" -> 1
                "video" -> 2
                "native" -> 3
                else -> 1
            }
        }

        // The branch number is looked up from the format's switch mapping
        when (VungleAdapterMappings.formatCases[IntValueHelper.ordinal(format)]) {
            // The chosen ad is passed with the markup to VungleInterstitialAd, which sets itself
            // as the listener and loads it.
            1 -> y_2(context, ad.placementId()!!)
            else -> p_2(context, ad.placementId()!!)
        }.let { VungleInterstitialAd(ad, it, ad.markup()) }
    }.onFailure { AdLogger.log("Error loading Vungle Ad: ${it.localizedMessage}") }.getOrNull()

    override fun render(ad: NimbusAd, container: ViewGroup, listener: RenderListener) {
        runCatching {
            val format = if (ad.extras()["is_rewarded"].toBoolean()) {
                4
            } else {
                when (ad.type()) {
                    "static" -> 1
                    "video" -> 2
                    "native" -> 3
                    else -> 1
                }
            }

            // The branch number is looked up from the format's switch mapping
            when (VungleAdapterMappings.formatCases[IntValueHelper.ordinal(format)]) {
                // Native path: the binding becomes the ad's listener and is reported as rendered
                // before load starts, so load callbacks reach a controller the caller already
                // holds.
                2 -> {
                    val nativeAd = s_2(container.context, ad.placementId()!!)
                    NativeViewBinder(CallbackLambda(4, container, nativeAd)).also {
                        VungleNativeBinding(ad, it).apply {
                            nativeAd.adListener = this
                            listener.onAdRendered(this)
                            nativeAd.load(ad.markup().ifBlank { null })
                        }
                    }
                }
                else -> {
                    val placementId = ad.placementId()!!
                    // Blank markup is passed to load as null.
                    val markup = ad.markup().ifBlank { null }
                    // The size is picked by height first. Height 50 with width 300 or 320 uses a
                    // fixed size, and heights 90 and 250 use fixed sizes whatever the width. Any
                    // other size, such as 60x468, is built from the exact width and height.
                    val bannerView = E_2(container.context, placementId, when (ad.height()) {
                        50 -> when (ad.width()) {
                            300 -> C_2.BANNER_SHORT
                            320 -> C_2.BANNER
                            else -> C_2.getAdSizeWithWidthAndHeight(ad.width(), ad.height())
                        }
                        90 -> C_2.BANNER_LEADERBOARD
                        250 -> C_2.MREC
                        else -> C_2.getAdSizeWithWidthAndHeight(ad.width(), ad.height())
                    })
                    // The view is attached and reported before load, so the controller exists when
                    // load callbacks arrive.
                    VungleNativeAd(ad, container, bannerView).also {
                        container.addView(bannerView)
                        listener.onAdRendered(it)
                        bannerView.load(markup)
                    }
                }
            }
        }.onFailure {
            (listener as ErrorListener).onError(
                NimbusError(RENDERER_ERROR, "Error loading Vungle Ad ${ad.placementId()}", it)
            )
        }
    }
}
