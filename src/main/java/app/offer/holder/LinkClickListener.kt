/*
 * Handles taps on a lead form's legal links. When the owner's offer is a Leadgen, it reports the
 * tap with the offer id and an action type through onLinkClick. It then passes the matching CTA
 * link, which may be null, to onLinkTextClick. Any other offer type is ignored.
 */
package app.offer.holder

import android.view.View
import app.feed.ui.ViewClickDispatcher
import app.forms2.Leadgen
import app.offers.OfferActionType
import app.offers.OffersActionReference

class LinkClickListener(
    private val owner: OfferCardViewHolder,
    private val onLinkClick: OffersActionReference,
    private val onLinkTextClick: ViewClickDispatcher,
    private val kind: Int
) : View.OnClickListener {

    // kind 0 opens the privacy policy link, any other kind the terms of use link
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (owner.offer as? Leadgen)?.also {
                    // v must be non-null here, since v!! throws for a Leadgen offer.
                    onLinkClick.invoke(v!!, it.id, OfferActionType.PRIVACY_POLICY)
                    onLinkTextClick.invoke(v, it.policyCta?.link)
                }
            }
            else -> {
                (owner.offer as? Leadgen)?.also {
                    onLinkClick.invoke(v!!, it.id, OfferActionType.TERMS_OF_USE)
                    onLinkTextClick.invoke(v, it.termsOfUseCta?.link)
                }
            }
        }
    }

}
