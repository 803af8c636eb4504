/*
 * Kind 0 selects the primary call to action and any other kind the secondary one; its link, or
 * null when that call to action is absent, is passed with the clicked view to the binder's
 * matching handler, which is cast to a two-argument function.
 */
package app.dispatch6

import android.view.View
import app.inappmessage.Message
import kotlin.jvm.internal.FunctionReferenceImpl

/** Click listener that passes the link of the message's primary or secondary call to action to the binder's handler. */

class ClickAction(
    val message: Message,
    val owner: InAppMessageBinder,
    val kind: Int,
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val primaryCta = message.primaryCTA
                val link: String? = primaryCta?.link
                // The cast throws ClassCastException if the binder's property is not a function
                // reference.
                val handler = owner.onPrimaryCtaClick as FunctionReferenceImpl
                (handler as Function2<View, String?, Any?>).invoke(v, link)
            }
            else -> {
                val secondaryCta = message.secondaryCTA
                val link: String? = secondaryCta?.link
                val handler = owner.onSecondaryCtaClick as FunctionReferenceImpl
                (handler as Function2<View, String?, Any?>).invoke(v, link)
            }
        }
    }

}
