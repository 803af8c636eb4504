/*
 * Drives a RecyclerView of offer cards followed by one continue button. refreshItems turns the
 * current Offers content into items, one per offer typed as a bounty or leadgen card, appends the
 * button, and passes the old and new lists to submitLists. onCreateViewHolder builds each holder
 * type, wires the click and tracking callbacks, and shares adapterState with every leadgen card.
 * Callers set content and then call refreshItems, because setting content alone leaves the
 * displayed list unchanged.
 */
package app.offers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.dailydeals.ConsentClickListener
import app.feed.ui.ButtonHolder
import app.feed.ui.CallbackRef
import app.feed.ui.ViewClickDispatcher
import app.forms2.Bounty
import app.forms2.CustomField
import app.forms2.Leadgen
import app.forms2.Offer
import app.forms2.Offers
import app.imageloader.ImageLoaderImpl
import app.offer.holder.BaseOfferViewHolder
import app.offer.holder.CustomFieldHolder
import app.offer.holder.OfferCardViewHolder
import com.zennezo.R
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.Toggleable

// View types: 0 - continue button, 1 - bounty card, 2 - leadgen card
internal class OffersAdapter(
    context: Context,
    private val adapterState: AdapterState,
    private val imageLoader: ImageLoaderImpl,
    private val continueButtonText: String,
    val onContinueClick: CallbackRef,
    private val onBountyCardClick: ViewClickDispatcher,
    private val onLeadgenCardClick: ViewClickDispatcher,
    private val onLinkClick: ViewClickDispatcher,
    private val onDisplayDatePicker: CallbackRef,
    private val onTrackClientDataEntered: ViewClickDispatcher,
    private val onTrackOfferCtaClick: OffersActionReference
) : DiffAdapter() {

    private val inflater = LayoutInflater.from(context)

    var content: Offers? = null

    /**
     * Applied to Toggleable holders only during a full bind, so a change reaches visible rows only
     * when they are rebound.
     */
    var enabled = true

    private var items = arrayListOf<ComparableItem>()

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The continue button (type 0) needs no data binding, but it still falls through to the
        // enabled update below.
        if (holder.itemViewType != 0) {
            when (holder.itemViewType) {
                1,
                2 -> {
                    val offer = items[position].value as Offer
                    (holder as BaseOfferViewHolder).bindOffer(offer)
                }
                else -> throw UnsupportedOperationException("Unsupported viewType=${holder.itemViewType}")
            }
        }
        if (holder is Toggleable) {
            holder.setEnabled(enabled)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // A CustomField payload on a leadgen card refreshes only that field's row in the card's
        // nested list. Any other payload falls back to the default handling.
        if (holder.itemViewType == 2) {
            val payload = payloads.firstOrNull { it is CustomField } as CustomField?
            if (payload != null) {
                // Refresh only the changed custom field inside the nested list
                val adapter = (holder as OfferCardViewHolder).customFieldsView.adapter
                if (adapter is CustomFieldsAdapter) {
                    // The field is found by equality in the nested adapter's oldFields. If the
                    // field is absent or the list is null, nothing is refreshed.
                    val position = adapter.oldFields?.indexOf(payload) ?: -1
                    if (position >= 0) {
                        adapter.notifyItemChanged(position)
                    }
                }
                // Returns without a full bind whether or not a row was found, so the card's other
                // views and its enabled state stay as they were.
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val root = inflater.inflate(
                    R.layout.view_offer_submit_button,
                    parent,
                    false
                )
                ButtonHolder(root, LinearDuration(this@OffersAdapter, 24))
                    .apply { button.text = continueButtonText }
            }
            1 -> {
                val root = inflater.inflate(
                    R.layout.item_bounty_card_offer,
                    parent,
                    false
                )
                CustomFieldHolder(root, imageLoader)
                    .apply {
                        ctaView.setOnClickListener(
                            ConsentClickListener(
                                this,
                                5,
                                onTrackOfferCtaClick,
                                onBountyCardClick
                            )
                        )
                    }
            }
            2 -> {
                val root = inflater.inflate(
                    R.layout.item_leadgen_card_offer,
                    parent,
                    false
                )
                OfferCardViewHolder(
                    root,
                    adapterState,
                    imageLoader,
                    onLeadgenCardClick,
                    onLinkClick,
                    onDisplayDatePicker,
                    onTrackClientDataEntered,
                    onTrackOfferCtaClick
                )
            }
            else -> throw UnsupportedOperationException("Unsupported viewType=$viewType")
        }
    }

    /**
     * Returns the position in content.items, or -1 when content is null or no offer matches.
     * refreshItems adds offers first and in the same order, so once the list is refreshed from the
     * same content this is also the adapter position.
     */
    fun indexOfOffer(offerId: String): Int {
        content?.also { content ->
            for ((index, offer) in content.items.withIndex()) {
                if (offer.id == offerId) {
                    return index
                }
            }
        }
        return -1
    }

    private fun getItemViewType(item: Offer): Int {
        return when (item) {
            is Bounty -> 1
            is Leadgen -> 2
        }
    }

    fun refreshItems() {
        val oldItems = items
        val newItems = arrayListOf<ComparableItem>()
        // With null or empty content, no offer items are added.
        content?.items?.takeUnless { it.isEmpty() }?.let {
            for (offer in it) {
                newItems.add(
                    OfferBlock(
                        getItemViewType(offer),
                        offer
                    )
                )
            }
        }
        // The button is appended only when there is at least one offer, so empty content gives an
        // empty list. For example, two offers give three items, with the button at position 2.
        newItems.takeUnless { it.isEmpty() }?.let {
            newItems.add(
                NonOfferBlock(
                    0
                )
            )
        }
        // items is swapped before submitLists runs, so count and bind calls made from then on read
        // the new list.
        items = newItems

        submitLists(oldItems, newItems)
    }
}
