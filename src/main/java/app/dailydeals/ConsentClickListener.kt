package app.dailydeals

import android.view.View
import app.forms2.Bounty
import app.forms2.Leadgen
import app.offer.holder.CustomFieldHolder
import app.offer.holder.OfferCardViewHolder
import app.offers.OfferActionType
import app.tracking4.ItemKey
import schedule.DateScheduleModule

/**
 * Click listener shared by several screens; [tag] selects which action runs
 * and how [source], [topic] and [entry] are interpreted.
 */
class ConsentClickListener : View.OnClickListener {
    /**
     * Selects the action: 0 is the daily-deals carousel's footer link (source the link module,
     * topic the carousel's tracking key, entry the carousel holder), 5 handles a Bounty offer and
     * any other value a Leadgen offer. The types of source, topic and entry depend on it.
     */
    val tag: Int
    val source: Any?
    val topic: Any?
    val entry: Any?

    constructor(source: Any?, tag: Int, topic: Any?, entry: Any?) {
        this.tag = tag
        this.source = source
        this.topic = topic
        this.entry = entry
    }

    override fun onClick(view: View?) {
        when (this.tag) {
            0 -> {
                val value = (this.source as DateScheduleModule).value
                val itemKey = this.topic as ItemKey?
                val item = this.entry as ProductCarouselViewHolder
                // The click is tracked only when a key is present; the item callback runs either
                // way.
                if (itemKey != null) {
                    item.tracker.trackSecondaryShopping(itemKey, value)
                }
                val callback = item.callbacks
                if (callback != null) {
                    callback.openDealsUrl(value)
                }
            }
            5 -> {
                val offer = (source as CustomFieldHolder).offer
                // Offers that are not a Bounty are ignored. The view is force-unwrapped only past
                // this check.
                val bounty = offer as? Bounty
                if (bounty != null) {
                    val clickedView = view!!
                    val actionType = OfferActionType.PRIMARY
                    val id = bounty.id
                    (topic as (View, String, OfferActionType) -> Unit).invoke(clickedView, id, actionType)
                    (entry as (View, Bounty) -> Unit).invoke(clickedView, bounty)
                }
            }
            else -> {
                val offerCard = this.source as OfferCardViewHolder
                val offer = offerCard.offer
                val leadgen = offer as? Leadgen
                if (leadgen != null) {
                    val clickedView = view!!
                    val actionType = OfferActionType.PRIMARY
                    val id = leadgen.id
                    (topic as (View, String, OfferActionType) -> Unit).invoke(clickedView, id, actionType)
                    val validator = offerCard.validator
                    // The fields' errors are cleared before they are validated again (focus to
                    // the first invalid one). The action callback has already fired, and the
                    // Leadgen callback fires only when every field is valid.
                    validator.refreshAll()
                    if (validator.validateViews(true)) {
                        (entry as (View, Leadgen) -> Unit).invoke(clickedView, leadgen)
                    }
                }
            }
        }
    }
}
