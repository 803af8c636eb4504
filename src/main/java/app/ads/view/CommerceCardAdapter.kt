/*
 * Builds the pages of a two-tab commerce carousel, where each adapter item is a TabInfo whose
 * tabType (0 or 1) serves as both its view type and its item id. The constructor derives tab
 * titles and sanitized tracking names from the module content. onCreateViewHolder inflates one
 * layout for both types but wraps it in a different holder class. onBindViewHolder fills that
 * holder's inner adapter with products or deals, inserts up to two ad entries, appends a trailing
 * item and diffs against the previous list. Items must be set before binding, and type 0 must hold
 * a ProductTab and type 1 a DailyDealsTab, or the casts throw.
 */
package app.ads.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.ContentItem3
import app.adapter2.DiffAdapter
import app.adapter2.DispatchingClickListener
import app.adapter2.LinkItem
import app.adapter2.PositionItem
import app.adapter2.TypedItem
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.dailydeals.ConsentClickListener
import app.dailydeals.FeedStateChecker
import app.dailydeals.ProductCarouselViewHolder
import app.dailydeals.ProductItem
import app.tracking4.TrackingHelper
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.ui.fragment.BaseCallbackFragment
import spans.DrawableSpan

class CommerceCardAdapter(
    host: CommerceTabsViewHolder,
    context: Context,
    moduleContent: CommerceModuleContent,
    dealsDotIndicator: Drawable,
    @JvmField val trackable: BaseCallbackFragment
) : DiffAdapter() {

    /**
     * The host supplies the deals, image loader, callback and handler that are passed to each
     * holder when it is created.
     */
    @JvmField val commerceAdapterHost = host
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField val rawTitle: String?
    @JvmField val styledTitle: SpannableString
    /**
     * This is true only when the module's defaultTab equals 1; any other value gives false.
     */
    @JvmField val hasDealsIndicator: Boolean
    /**
     * Starts empty with capacity 2. Counting, ids, view types and binding all index this list, so
     * every element must be a TabInfo.
     */
    @JvmField var items: ArrayList<ComparableItem> = ArrayList(2)
    @JvmField val productsTrackingName: String
    @JvmField val dealsTrackingName: String
    @JvmField val productsTabTitle: String?
    @JvmField val dealsTabTitle: String?

    init {
        val c = moduleContent.module
        rawTitle = c.tabRecommendedProducts
        val dealsTitle = c.tabDailyDeals
        // The trailing object replacement character is drawn as the deals dot indicator
        val s = SpannableString("$dealsTitle \ufffc")
        val ls = s.length
        s.setSpan(DrawableSpan(dealsDotIndicator), ls - 1, ls, 17)
        styledTitle = s
        hasDealsIndicator = c.defaultTab == 1
        // Both names use !!, so construction throws if sanitizeEventName returns null for either
        // title.
        productsTrackingName = TrackingHelper.sanitizeEventName(rawTitle)!!
        dealsTrackingName = TrackingHelper.sanitizeEventName(dealsTitle)!!
        productsTabTitle = rawTitle
        dealsTabTitle = dealsTitle
        // Stable ids are off, so RecyclerView does not use the ids from getItemId to keep item
        // identity across changes.
        setHasStableIds(false)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(p: Int): Long {
        // The id is the tabType, so two tabs of the same type in items would share an id.
        return (items[p] as TabInfo).tabType.toLong()
    }

    override fun getItemViewType(p: Int): Int {
        val tabInfo = items[p] as TabInfo
        return tabInfo.tabType
    }

    override fun onCreateViewHolder(p: ViewGroup, t: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder
        val s = trackable
        val a = commerceAdapterHost
        val f = inflater
        when (t) {
            0 -> {
                // Both view types inflate the same layout resource; only the holder class wrapped
                // around it differs.
                val v = f.inflate(2131624584, p, false)
                vh = ProductCarouselViewHolder2(
                    v,
                    a.topDeals!!,
                    a.secondaryDeals,
                    a.imageLoader,
                    s, productsTrackingName)
            }
            1 -> {
                val v = f.inflate(2131624584, p, false)
                vh = ProductCarouselViewHolder(
                    v,
                    a.commerceModuleContent,
                    a.dailyDealsCallback,
                    a.secondaryDeals,
                    a.imageLoader,
                    s,
                    dealsTrackingName,
                    a.handler)
            }
            else -> {
                // Any view type other than 0 or 1 is rejected here.
                throw IllegalArgumentException("Not supported viewType=$t")
            }
        }
        return vh
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int) {
        when (h.itemViewType) {
            0 -> {
                val tab = items[p] as ProductTab
                val vh = h as ProductCarouselViewHolder2
                val ut = vh.carouselTrackingInfo
                val product = tab.productInfo
                if (ut != null) {
                    // Tracking info gets the article and the carousel item's tracking name, but
                    // only when the holder has tracking info.
                    ut.metadata = product
                    ut.category = vh.carouselItem?.trackingName
                }
                vh.sourceId = "product_carousel_${vh.trackingName}"
                val adapter = vh.carouselAdapter
                adapter.items = product
                @Suppress("UNCHECKED_CAST")
                val oldList = (adapter.trackable as List<ComparableItem>?) ?: emptyList()
                val newList: List<ComparableItem>
                if (product != null) {
                    val l = ArrayList<ComparableItem>()
                    newList = l
                    for (o in product.options) {
                        // Each product option becomes one TypedItem of type 0, in option order.
                        l.add(TypedItem(0, o))
                    }
                    // Up to two ads are placed after the second and the fourth item
                    tab.productImages?.also {
                        // A non-null entry that is not a DFPAdEntry makes this cast throw.
                        val ad1 = it.getOrNull(0) as DFPAdEntry?
                        val ad2 = it.getOrNull(1) as DFPAdEntry?
                        if (ad1 != null && l.size >= 2) {
                            // Ads are inserted in order, so the second index counts the first ad.
                            // With options o0 to o4 the list becomes o0, o1, A1, o2, A2, o3, o4.
                            // With exactly two options, A1 is appended at the end and A2 is
                            // skipped.
                            l.add(2, ContentItem3(ad1))
                        }
                        if (ad2 != null && l.size >= 4) {
                            l.add(4, ContentItem3(ad2))
                        }
                    }
                    // The link item always comes last, after any ads.
                    l.add(LinkItem(2, product))
                } else {
                    newList = emptyList()
                }
                // The new list is stored before the diff, so the next bind diffs against it.
                adapter.trackable = newList
                adapter.submitLists(oldList, newList)

                vh.title?.also {
                    val body = product?.body
                    // The title is cleared when there is no article or its body is empty, so a
                    // reused holder does not keep an earlier body.
                    if (product != null && !TextUtils.isEmpty(body)) {
                        it.text = body
                    } else {
                        it.text = null
                    }
                }
                val footer = tab.footerLink
                val callout = vh.footer
                if (footer != null) {
                    callout.visibility = View.VISIBLE
                    callout.text = footer.label
                    // A footer tap is dispatched with this holder and the footer module.
                    callout.setOnClickListener(DispatchingClickListener(
                        11,
                        vh, footer))
                } else {
                    // Without a footer module the callout is hidden and keeps no listener from
                    // this bind.
                    callout.visibility = View.GONE
                }
            }
            1 -> {
                val vh = h as ProductCarouselViewHolder
                val tab = items[p] as DailyDealsTab
                val product = tab.productInfo
                val applicationContext = vh.itemView.context.applicationContext
                // A fresh impression task is created on every bind, using the tab's timestamp.
                vh.impressionTask = FeedStateChecker(applicationContext, tab.timestamp)
                val ut = vh.trackingEvent
                if (ut != null) {
                    ut.metadata = product
                    ut.category = vh.tabItem?.trackingName
                }
                val adapter = vh.adapter
                if (adapter != null) {
                    adapter.items = product
                    // The previous deal list is read from adapter.entries and must be an ArrayList
                    // for this cast to succeed.
                    val result = adapter.entries as ArrayList<ComparableItem>
                    // This local list shadows the adapter's own items field.
                    val items = tab.dailyDeals
                    val discounted: ArrayList<ComparableItem>
                    if (items != null) {
                        discounted = ArrayList<ComparableItem>()
                        for (deal in items) {
                            discounted.add(ProductItem(deal))
                        }
                        // Up to two ads are placed after the second and the fourth deal
                        tab.dealImages?.also {
                            // Ads follow the same rule as the product tab: with deals d0 to d4 the
                            // list becomes d0, d1, A1, d2, A2, d3, d4.
                            val ad1 = it.getOrNull(0) as DFPAdEntry?
                            val ad2 = it.getOrNull(1) as DFPAdEntry?
                            if (ad1 != null && discounted.size >= 2) {
                                discounted.add(2, ContentItem3(ad1))
                            }
                            if (ad2 != null && discounted.size >= 4) {
                                discounted.add(4, ContentItem3(ad2))
                            }
                        }
                        // The trailing item's id is the hash of adapter.extra, which must be a
                        // String. The same string gives the same id on every bind, so the diff can
                        // match this item.
                        val calloutId = (adapter.extra as String).hashCode().toLong()
                        discounted.add(PositionItem(2, calloutId, null))
                    } else {
                        discounted = ArrayList(0)
                    }
                    adapter.entries = discounted
                    // The new list is stored in entries before the diff, so it becomes the old
                    // list on the next bind.
                    adapter.submitLists(result, discounted)
                }

                val footer = tab.footerLink
                val dealsButton = vh.titleView
                if (footer != null) {
                    dealsButton.visibility = View.VISIBLE
                    dealsButton.text = footer.label
                    // The consent listener receives the footer module, the holder and the tracking
                    // event; the event may be null when the holder has none.
                    dealsButton.setOnClickListener(ConsentClickListener(footer,
                        0, ut, vh))
                } else {
                    dealsButton.visibility = View.GONE
                }
            }
        }
    }
}
