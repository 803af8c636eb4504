/*
 * Pairs a binding callback with a slot for the current native ad.
 */
package app.vast

import app.callbacks.CallbackLambda
import com.vungle.ads.s_2

class NativeViewBinder(
    val bindingAdapter: CallbackLambda,
) {
    var nativeAd: s_2? = null
}
