/*
 * Binds lead-gen offer cards. It builds on the base binding by adding policy and terms links, an
 * optional data-sharing details block, a consent title and a nested list of custom and consent
 * fields. The constructor attaches click listeners, each tagged with a number, and stores the
 * arguments for the field adapter. bindOffer creates that adapter on the first bind and reuses it
 * afterwards. Expanded state for each offer is read from adapterState.entries, and field state
 * lives in adapterState.contentState, which is shared with the adapter. setEnabled switches the
 * footer and the field list together, and tracking uses the bound offer's id.
 */
package app.offer.holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dailydeals.ConsentClickListener
import app.feed.ui.CallbackRef
import app.feed.ui.ViewClickDispatcher
import app.forms2.Leadgen
import app.forms2.Offer
import app.imageloader.ImageLoaderImpl
import app.offers.AdapterState
import app.offers.CustomFieldsAdapter
import app.offers.CustomFieldsState
import app.offers.FieldBlock
import app.offers.OffersActionReference
import app.support.LazyConsentCueHolder
import com.zennezo.R
import com.zennezo.ui.survey.ViewClickDispatcher as DispatchingClickListener
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Toggleable
import impression.Impression
import impression.Trackable

class OfferCardViewHolder internal constructor(
    itemView: View,
    internal val adapterState: AdapterState,
    imageLoader: ImageLoaderImpl,
    onLeadgenCardClick: ViewClickDispatcher,
    onLinkClick: ViewClickDispatcher,
    onDisplayDatePicker: CallbackRef,
    onTrackClientDataEntered: ViewClickDispatcher,
    onTrackOfferCtaClick: OffersActionReference,
) : BaseOfferViewHolder(itemView, imageLoader), Toggleable, Trackable {

    private val titleView: TextView
    private val primaryLinkView: TextView
    private val secondaryLinkView: TextView
    private val toggleView: View
    val expandView: View
    val detailsView: TextView
    val customFieldsView: RecyclerView
    /**
     * It is reset through setItems on every new bind, then passed to the field adapter.
     */
    val validator = MiscHelpers(itemView.context, 1)
    private val adapterConfig: LazyConsentCueHolder

    init {
        val inflater = LayoutInflater.from(itemView.context)
        titleView = itemView.findViewById(R.id.entry_title)
        primaryLinkView =
            itemView.findViewById<TextView>(R.id.link).apply {
                paint.isUnderlineText = true
                // Both links share the same listener type. The trailing 0 here and 1 on the second
                // link tell the two clicks apart.
                setOnClickListener(
                    LinkClickListener(
                        this@OfferCardViewHolder,
                        onTrackOfferCtaClick,
                        onLinkClick,
                        0
                    )
                )
            }
        secondaryLinkView =
            itemView.findViewById<TextView>(R.id.link2).apply {
                paint.isUnderlineText = true
                setOnClickListener(
                    LinkClickListener(
                        this@OfferCardViewHolder,
                        onTrackOfferCtaClick,
                        onLinkClick,
                        1
                    )
                )
            }
        expandView = itemView.findViewById(R.id.expand)
        detailsView = itemView.findViewById(R.id.details)
        toggleView = itemView.findViewById<View>(R.id.toggle).apply {
            setOnClickListener(DispatchingClickListener(this@OfferCardViewHolder, 4))
        }
        customFieldsView = itemView.findViewById<RecyclerView>(R.id.pager).apply {
            layoutManager = LinearLayoutManager(context)
        }
        // Inside this block the local adapterState is the CustomFieldsState, not the holder's
        // AdapterState. An existing one is reused so field state survives holder recreation, and a
        // new one is stored back so later holders share it.
        val adapterState = adapterState.contentState ?: CustomFieldsState().also {
            adapterState.contentState = it
        }
        // This keeps the adapter's constructor arguments so the adapter itself can be built lazily
        // in bindOffer.
        adapterConfig = LazyConsentCueHolder(
            inflater,
            validator,
            adapterState,
            onDisplayDatePicker,
            onTrackClientDataEntered,
        )
        footerView.setOnClickListener(
            ConsentClickListener(
                this@OfferCardViewHolder,
                6,
                onTrackOfferCtaClick,
                onLeadgenCardClick
            )
        )
    }

    /**
     * This returns null until the first bindOffer.
     */
    override fun getTrackingId(): String? {
        return offer?.id
    }

    override fun bindOffer(offer: Offer) {
        // This must be computed before super.bindOffer, which assigns this.offer; comparing
        // afterwards would always report the offer as unchanged.
        val same = this.offer == offer
        super.bindOffer(offer)
        if (!same) {
            // Every bound offer must be a Leadgen, otherwise this cast throws ClassCastException.
            offer as Leadgen
            primaryLinkView.text = offer.policyCta?.text
            // A null CTA or null text sets empty text, so the link is hidden.
            primaryLinkView.isVisible =
                0 != primaryLinkView.text.length
            secondaryLinkView.text = offer.termsOfUseCta?.text
            secondaryLinkView.isVisible =
                0 != secondaryLinkView.text.length
            val dataSharingModel = offer.dataSharing
            toggleView.isVisible = dataSharingModel != null
            val offerId = offer.id
            if (dataSharingModel != null) {
                // For example, text "Intro" with items ["a","b"] produces "Intro\n\na\nb". Items
                // are joined by single newlines, with no trailing newline.
                val sb = StringBuilder()
                var length: Int
                length = dataSharingModel.text?.length ?: 0
                if (length != 0) {
                    sb.append(dataSharingModel.text)
                    sb.append("\n\n")
                }
                var prepend = true
                for (l in dataSharingModel.items) {
                    if (!prepend) sb.append('\n')
                    sb.append(l)
                    prepend = false
                }
                val str = sb.toString()
                detailsView.text = str
                // Offers with no entry are shown collapsed.
                val z = adapterState.entries[offerId] ?: false
                expandView.isActivated = z
                detailsView.isVisible = z
            } else detailsView.text = null
            validator.setItems()
            // Custom fields come first, followed by any consent items.
            val fields =
                offer.customFields + (offer.consentData?.items ?: emptyList())
            // The adapter is built once per holder and reused for later offers.
            var adapter = customFieldsView.adapter as? CustomFieldsAdapter
            if (adapter == null) {
                val (inflater, validator2, adapterState, onDisplayDatePicker, onTrackClientDataEntered) = adapterConfig
                adapter = CustomFieldsAdapter(
                    inflater,
                    validator2,
                    adapterState,
                    onDisplayDatePicker,
                    onTrackClientDataEntered,
                )
                customFieldsView.adapter = adapter
            }
            with(adapter) {
                // Rebuild the field blocks only when the offer or its fields changed
                if (this.currentOfferId != offerId || this.oldFields != fields) {
                    this.currentOfferId = offerId
                    this.oldFields = fields

                    // The previous blocks are kept so submitLists can compare the old list against
                    // the new one.
                    val old = this.fields
                    val n = ArrayList<FieldBlock>()
                    val id = this.currentOfferId
                    val list = this.oldFields
                    // A null id or an empty field list gives the adapter an empty list.
                    if (id != null && !list.isNullOrEmpty()) {
                        for (field in list) {
                            n.add(FieldBlock(field.type, id, field))
                        }
                    }
                    this.fields = n
                    this.submitLists(old, n)
                }
            }
            customFieldsView.isVisible = fields.isNotEmpty()
            titleView.text = offer.consentData?.text
            titleView.isVisible = titleView.text.isNotEmpty()
        }
    }

    /**
     * The footer is always updated. The adapter's flag changes only once an adapter exists, and
     * only a real change repaints every current row.
     */
    override fun setEnabled(enabled: Boolean) {
        footerView.isEnabled = enabled
        with(customFieldsView.adapter as? CustomFieldsAdapter ?: return) {
            if (this.enabled != enabled) {
                this.enabled = enabled
                notifyItemRangeChanged(0, fields.size)
            }
        }
    }

    override fun getTrackingEvent(): Impression {
        // The !! throws if no offer has been bound yet.
        return Impression(getTrackingId()!!, null, null, null, null)
    }

}
