package app.adapter2

import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ads.AdSettings
import app.banner.HeaderBannerViewHolder
import app.branch.BranchSectionViewHolder
import app.content.AdConfig
import app.content.Branch
import app.content.Card
import app.content.Content
import app.content.LifeStages
import app.content.NativeAd
import app.expand.ExpandController
import app.feed.Banner
import app.feed.Feed
import app.feed.HeaderBanner
import app.imageloader.ImageLoader
import app.prefs.Prefs
import app.promo.CompactAd
import app.tips.TipsPack
import app.tracking.StringUtils
import app.tracking.TrackingInfo
import app.viewholders.ArticleListViewHolder
import app.viewholders.CompactAdViewHolder
import app.viewholders.ExpandableViewHolder
import app.viewholders.FeedAdViewHolder
import app.viewholders.FeedBannerViewHolder
import app.viewholders.FeedFooterViewHolder
import app.viewholders.PersonalizedSectionViewHolder
import app.viewholders.SectionListViewHolder
import app.viewholders.TipViewHolder
import app.viewholders.WhatsNewSectionViewHolder

import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.AdHost
import com.zennezo.ui.fragment.CompactAdListener
import com.zennezo.ui.fragment.FeedFragmentHost
import com.zennezo.ui.fragment.NativeAdOwner
import com.zennezo.utils.CounterUtils

import java.util.Locale
import java.util.Objects

/**
 * Flattens the feed into one item list. It adds the launch banner, the header banner, one item per
 * section and the footer, then the compact ad, the native ad and the ad slots. onBindViewHolder
 * reads back the same view type numbers.
 */
class  FeedAdapter4 constructor(
                                         context: Context,
                                         adPositions: IntArray,
                                         host: AdHost,
                                         holderStates: SparseArray<Any>,
                                         expandController: ExpandController,
                                         adStrategy: NativeAdStrategy,
                                         feedCallbacks: FeedCallbacks,
                                         imageLoader: ImageLoader,
                                         fragment: FeedFragmentHost) :
        DbColumns() {
    @JvmField
    val adStrategy: NativeAdStrategy = adStrategy

    @JvmField
    val context: Context = context
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField
    val host: AdHost = host
    @JvmField
    val imageLoader: ImageLoader = imageLoader
    @JvmField
    val statePool: BannerAdsViewHolder.StatePool = BannerAdsViewHolder.StatePool.getInstance(host)

    // State (per section)
    @JvmField
    val holderStates: SparseArray<Any> = holderStates
    @JvmField
    val expandController: ExpandController = expandController
    @JvmField
    val clickListener = ClickListener(this, feedCallbacks, 3)

    // Ads
    @JvmField
    val contentById: HashMap<String, Content> = HashMap()
    @JvmField
    val adPositions: IntArray = adPositions
    /**
     * One entry per adPositions gap. A slot holds a NativeAd, a BannerAdRequest or sentinel; null
     * means nothing is available yet for that gap.
     */
    @JvmField
    val adSlots: Array<Any?> = arrayOfNulls(adPositions.size)

    @JvmField
    val fragment: FeedFragmentHost = fragment

    // Feed
    @JvmField
    var feed: Feed? = null
    @JvmField
    var items: ArrayList<FeedItem>? = null

    // adapter configuration
    @JvmField
    var adConfig: AdConfig? = null
    @JvmField
    var adSettings: AdSettings? = null
    @JvmField
    var headerBanner: HeaderBanner? = null
    @JvmField
    var ownerFragment: NativeAdOwner? = null
    @JvmField
    var footerCallback: CompactAdListener? = null
    @JvmField
    var compactAdIndex = 0
    @JvmField
    var compactAd: CompactAd? = null
    @JvmField
    var iconRes = 0
    @JvmField
    var currentBanner: Banner? = null
    @JvmField
    var sectionTypes: IntArray = IntArray(0)
    @JvmField
    var sectionCounts: IntArray? = null
    @JvmField
    var sectionStarts: IntArray? = null
    @JvmField
    var firstList: List<Any?>? = null
    @JvmField
    var secondList: List<Any?>? = null
    @JvmField
    var sectionData: Array<Any?> = arrayOfNulls(0)
    @JvmField
    var sectionNames: Array<String> = arrayOf()
    @JvmField
    var sectionTitles: Array<Spannable?>? = null

    /**
     * Returns -1 both for out-of-range positions and for items not wrapped in a SectionItem, such
     * as banners, ads and the footer.
     */
    fun getSectionOf(position: Int): Int {
        if (position >= 0 && position < items!!.size) {
            val item: FeedItem? = items!!.get(position)
            if (item is SectionItem) {
                return item.section
            }
        }
        return -1
    }

    /**
     * Inserts at most one ad, taken from the first non-null slot in [ss.nextSlot, min(ss.maxIndex,
     * last slot)], and returns that slot's index. It returns the clamped end when every slot in
     * range is null; with no slots at all that end is negative. The caller resumes at the returned
     * index + 1, so a used slot is never read twice.
     */
    fun fillAdSlots(iter: MutableListIterator<FeedItem>, ss: SampleSizeTable): Int {
        val slots = adSlots
        val l = slots.size - 1
        val end = Math.min(ss.maxIndex, l)
        var pos = ss.nextSlot
        while (pos <= end) {
            val slot: Any? = slots[pos]
            if (slot != null) {
                if (slot !== sentinel) {
                    if (slot is NativeAd) {
                        // Native Ad
                        val nativeAd: NativeAd = slot
                        val strategy: NativeAdStrategy = adStrategy
                        val coverImage: Boolean = AdUtils.shouldDisplayCoverImage(strategy, nativeAd)
                        // ListIterator.add puts the ad before the cursor, so the caller's next()
                        // never visits it and the ad is not counted toward spacing.
                        iter.add(
                                AdItem(nativeAd, NativeAdFactory.getViewType(nativeAd,
                                        strategy.getLayoutType(),
                                        coverImage)))
                        return pos
                    } else if (slot is BannerAdRequest) {
                        // Banner Ad
                        iter.add(AdItem(slot, 7))
                    }
                }
                // A sentinel slot ends the scan like a filled one: the gap is consumed without
                // showing anything.
                return pos
            }
            ++pos
        }
        return end
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        return items!!.get(position).getViewType()
    }

    /**
     * Despite the name this only gets or lazily creates the state, keyed by section index. Every
     * non-section position shares the entry under key -1. -1 is RecyclerView.NO_POSITION, so it is
     * rejected.
     */
    fun setExpandableViewState(position: Int): SectionState {
        if (position == -1) {
            throw IllegalArgumentException("Invalid position = $position")
        }
        val section = getSectionOf(position)
        val states = holderStates
        var section_state: SectionState? = states.get(section) as SectionState?
        if (section_state == null) {
            section_state = SectionState()
            states.put(section, section_state)
        }
        return section_state
    }

    /**
     * Unwraps SectionItem so binders get the inner item; use items directly when the section index
     * is needed.
     */
    fun getItem(position: Int): FeedItem {
        val item = items!!.get(position)
        return if (item is SectionItem) item.item else item
    }

    fun rebuildItems() {
        // Kept so submitLists can diff the old list against the new one.
        val prev: List<FeedItem> = if (items != null) items!! else listOf()
        val list = ArrayList<FeedItem>()
        val feed = feed
        if (feed != null) {

            // Banner
            val banners = feed.banners
            if (banners != null && !banners.isEmpty()) {
                val ctx = context
                // Counts this launch before the stored count is read, so the icon and the banner
                // rotate on every launch.
                CounterUtils.countLaunch(1, ctx)
                // app launches
                val launches = Prefs.get(ctx).getInt("cpm_app_launches_1", 1)
                // The launch count picks one of three icons, and the same count picks the banner
                // below.
                val index: Int = CounterUtils.cycleIndex(launches, 3)
                var resId = R.drawable.ic_banner_expand
                when (index) {
                    0 -> resId = R.drawable.ic_banner_expand
                    1 -> resId = R.drawable.ic_banner_collapse
                    2 -> resId = R.drawable.ic_banner_delete
                    else -> {}
                }
                iconRes = resId
                // round robin
                val banner = banners.get(CounterUtils.cycleIndex(launches, banners.size))
                currentBanner = banner
                // Stable id comes from banner and icon, so a new icon or banner gives a new id and
                // the item is rebound.
                list.add(BasicItem(0,
                        Objects.hash(*arrayOf<Any?>(banner, iconRes)).toLong(),
                        null))
            }
            // Header Banner (native ad)
            headerBanner?.let {
                // Its id is a hash of the header banner, so replacing it gives a new id.
                list.add(BasicItem(6,
                        Objects.hash(*arrayOf<Any?>(it)).toLong(),
                        null))
            }
            for (i in sectionTypes.indices) {
                val type: Int = sectionTypes[i]
                when (type) {
                    0 -> {
                        // content
                        val articles = sectionData[i] as List<Content>

                        val title = feed.sections[i].title
                        val styledTitle = sectionTitles!![i]

                        // name
                        val `val`: String = sectionNames[i]

                        // Only a capacity hint; the loop below decides how many items are kept.
                        val maxItems = Math.min(articles.size, 2)
                        val ac = ArrayList<Content>(maxItems)
                        var seen = 0
                        var old = 0
                        for (j in 0 until articles.size) {
                            var article: Content? = articles.get(j)
                            ++seen
                            val empty = TextUtils.isEmpty(article!!.header)
                            var pass_header = !empty
                            // Content with an empty header is dropped unless it is a card of type
                            // 131073 whose cardRef resolves in contentById to content that has a
                            // header. The resolved content is what gets added, not the card.
                            if (empty && article is Card) {
                                // personalized tip cards point at other content
                                if (article.cardType == 131073) {
                                    val card_ref = article.cardRef
                                    if (card_ref != null) {
                                        article = contentById[card_ref.key]
                                        if (article != null && !TextUtils.isEmpty(article.header)) {
                                            pass_header = true
                                        }
                                    }
                                }
                            }
                            // Only items with their own header advance old. Resolved cards ride
                            // along without using the limit of 2. Example: [A(header), C(card→X),
                            // B(header), D] keeps A, X, B and stops.
                            if (pass_header) {
                                if (!empty) {
                                    ++old
                                }
                                val last = seen >= articles.size
                                if (old < 2 && !last) {
                                    ac.add(article!!)
                                    continue
                                }
                                ac.add(article!!)
                                break
                            }
                        }
                        // A section that ends up with nothing displayable adds no item at all.
                        if (!ac.isEmpty()) {
                            list.add(SectionItem(i,
                                    ReadsSection(1,
                                            i.toLong(),
                                            ac,
                                            title,
                                            styledTitle,
                                            `val`)))
                        }
                    }
                    1 -> {
                        val branch: Branch? = sectionData[i] as Branch?
                        // name
                        val select_sub: String = sectionNames[i]

                        list.add(SectionItem(i,
                                BranchItem(2,
                                        i,
                                        branch,
                                        sectionTitles!![i],
                                        select_sub)))
                    }
                    2 -> {
                        val tipPack = sectionData[i] as TipsPack?
                        // title
                        val pack_1 = sectionTitles!![i]

                        list.add(TipsBlock(tipPack, pack_1, 3))
                    }
                    3 -> {
                        // data
                        val articles = sectionData[i] as List<Content>
                        val title = feed.sections[i].title
                        // name
                        val value_1: String = sectionNames[i]

                        if (!articles.isEmpty()) {
                            list.add(SectionItem(i,
                                    ReadsSection(8,
                                            i.toLong(),
                                            articles,
                                            title,
                                            null,
                                            value_1)))
                        }
                    }
                    4 -> {
                        // The id is the section index; onBindViewHolder uses it to look up
                        // feed.sections.
                        list.add(SectionItem(i, BasicItem(9, i.toLong(), null)))
                    }
                    5 -> {
                        val branch = sectionData[i] as Branch?

                        list.add(SectionItem(i, BranchItem(10, i, branch, sectionTitles!![i], sectionNames[i])))
                    }
                    else -> throw UnsupportedOperationException("Unsupported section type: " + sectionTypes[i])
                }
            }
            // The footer is always last when a feed exists; with no feed the list starts empty.
            list.add(FooterItem(5, feed.footer, null, 0,
                    Objects.hash(*arrayOf<Any?>(feed.footer))))
        }
        // compact ad after the second section {
        val compactConfig = adConfig
        // Places the compact ad after the second section item, or after the last section or banner
        // seen if there are fewer. With no feed it becomes the only item.
        if (compactConfig != null && compactConfig.isEnabled()) {
            val iter = list.listIterator()
            var count = 0
            var offset = 0
            lp@ while (iter.hasNext()) {
                val item: FeedItem = iter.next()
                val type: Int = item.getViewType()
                when (type) {
                    0 -> offset = iter.nextIndex()
                    1, 2, 3, 8, 9, 10 -> {
                        offset = iter.nextIndex()
                        if (++count == 2) {
                            break@lp
                        }
                    }
                    4 -> {
                        offset = iter.nextIndex()
                        break@lp
                    }
                    else -> {}
                }
            }

            // The constant id 11 keeps the compact ad the same item across rebuilds.
            list.add(offset, BasicItem(11, 11L, null))
        }
        // }


        // native ads placement {
        val nativeConfig = adConfig
        // Runs after the compact ad is inserted. Its type 11 is ignored here, so the native ad
        // lands right after the first section item, or after the banner if there are no sections.
        if (nativeConfig != null && nativeConfig.isEnabled()) {
            val iter = list.listIterator()
            var offset = 0
            lp@ while (iter.hasNext()) {
                val item: FeedItem = iter.next()
                val type: Int = item.getViewType()
                when (type) {
                    0 -> offset = iter.nextIndex()
                    1, 2, 3, 8, 9, 10 -> {
                        offset = iter.nextIndex()
                        break@lp
                    }
                    else -> {}
                }
            }

            // The id changes with feed, adConfig or adSettings, so any of them changing rebinds
            // the native ad.
            list.add(offset, BasicItem(4, Objects.hash(*arrayOf<Any?>(this.feed, adConfig, adSettings)).toLong(), null))
        }
        // } native ad placement

        // constants
        val seps = adPositions
        // adPositions are gaps counted since the previous ad, not absolute indexes. Example: [2,
        // 3] puts an ad after the 2nd counted item, then after 3 more.
        val sst = SampleSizeTable(seps)

        // iterate ads
        val iter = list.listIterator()
        // Covers a first gap already met before any item is counted, such as a gap equal to the
        // starting count. The ad then goes at the top of the list.
        val markers = sst.markerIndex

        // check previous
        if (markers < seps.size && sst.count == seps[markers]) {
            sst.markerIndex = markers + 1

            // re-sync
            sst.count = 0

            // continue
            sst.nextSlot = fillAdSlots(iter, sst) + 1
        }
        while (iter.hasNext()) {
            val item: FeedItem = iter.next()

            // only these types count towards the ad spacing
            val type: Int = item.getViewType()
            when (type) {
                // Types 7, 8, 9, 10 and native ad types do not advance the count, so they never
                // space ads apart.
                0, 1, 2, 3, 4, 5, 6, 11 -> {
                    val pos = ++sst.count
                    val m = sst.markerIndex
                    val positions = sst.positions as IntArray
                    val sz = positions.size
                    if (m < sz) {
                        // next marker
                        val next = positions[m]

                        if (pos == next) {
                            // Once a gap is reached the count restarts at 0. The ad goes right
                            // after the item that completed the gap.
                            sst.markerIndex = m + 1

                            // re-sync
                            sst.count = 0

                            // continue
                            sst.nextSlot = fillAdSlots(iter, sst) + 1
                        }
                    }
                }
                else -> {}
            }
        }

        // update
        items = list
        // items must be set before the diff is dispatched, because binding reads items by
        // position.
        submitLists(prev, list)
    }

    override fun onAttachedToRecyclerView(recycler: RecyclerView) {
        super.onAttachedToRecyclerView(recycler)
        // Banner ad holders are type 7, the type given to BannerAdRequest slots in fillAdSlots.
        BannerAdsViewHolder.configureRecyclerViewPool(recycler.recycledViewPool, 7)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> (holder as FeedBannerViewHolder).bind(currentBanner, iconRes)
            1 -> {
                val block = getItem(position) as ReadsSection<*>
                (holder as SectionListViewHolder).bind(block.title, block.styledTitle, block.feed)
            }
            2 -> {
                val item = getItem(position) as BranchItem
                val branch = item.branch
                val branchId = branch!!.id
                // currentPage restores the pager page the section had before its holder was
                // recycled.
                val state = setExpandableViewState(position)
                val sectionHolder = holder as PersonalizedSectionViewHolder
                val tracking = sectionHolder.trackingContext
                val sectionName = item.sectionName
                sectionHolder.trackingInfo = TrackingInfo(tracking.screenName(), tracking.pageName(), sectionName, 0)
                sectionHolder.sectionName = sectionName
                sectionHolder.bindSection(inflater, branchId, item.title, branch, state.currentPage, 0)
            }
            3 -> {
                val block = getItem(position) as TipsBlock
                (holder as TipViewHolder).bind(block.data as TipsPack?, block.title)
            }
            4 -> (holder as FeedAdViewHolder).bind(adConfig, adSettings)
            5 -> (holder as FeedFooterViewHolder).bind((getItem(position) as FooterItem).text)
            6 -> (holder as HeaderBannerViewHolder).bind(headerBanner)
            7 -> {
                val request = (getItem(position) as AdItem).ad as BannerAdRequest
                (holder as BannerNativeDesignAdsViewHolder).bindView(request, statePool)
            }
            8 -> {
                val block = getItem(position) as ReadsSection<*>
                val title = block.title
                val listHolder = holder as ArticleListViewHolder
                val slug = StringUtils.normalize(title ?: "")
                listHolder.pageId = android.support.v4.media.c_2.C("article_list", slug)
                // Locale.US keeps the analytics name independent of the device locale.
                listHolder.analyticsName = String.format(Locale.US, "article_list_%s", slug)
                val adapter = listHolder.adapter
                adapter.title = title
                adapter.sectionName = block.sectionName
                val blockFeed = block.feed
                // The nested list is rebuilt only when the article list changed, so rebinding the
                // same section never resubmits it.
                if (!Objects.equals(adapter.feed, blockFeed)) {
                    adapter.feed = blockFeed
                    val old: List<*> = (adapter.items as ArrayList<*>?) ?: emptyList<Any?>()
                    val newItems = ArrayList<Any?>()
                    // The header row's id depends on title and sectionName, so renaming the
                    // section replaces that row.
                    newItems.add(BasicItem(0, Objects.hash(adapter.title, adapter.sectionName).toLong(), null))
                    val articles = adapter.feed as List<*>?
                    if (articles != null) {
                        for (content in articles as List<Content>) {
                            newItems.add(ArticleItem(content, 1, 0))
                        }
                    }
                    adapter.items = newItems
                    adapter.submitLists(old, newItems)
                }
            }
            9 -> {
                val item = getItem(position) as BasicItem
                // item.id is the section index set when the item was built.
                val section = feed!!.sections[item.id.toInt()]
                (holder as WhatsNewSectionViewHolder).bind(section)
            }
            10 -> {
                val item = getItem(position) as BranchItem
                (holder as BranchSectionViewHolder).bind(item.branch)
            }
            11 -> (holder as CompactAdViewHolder).bind(compactAdIndex, compactAd)
            else -> {
                // Every type not handled above must be a NativeAdFactory type; any other value
                // throws.
                if (!NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    throw IllegalArgumentException("Not supported holder type: " + holder.itemViewType)
                }
                val nativeAd = (getItem(position) as AdItem).ad as NativeAd
                (holder as NativeAdViewHolder).bindView(nativeAd, adStrategy)
            }
        }
        // Runs after the type-specific bind. The expanded flag is stored per section and per view
        // type, and the controller sees it before the holder is updated.
        if (holder is ExpandableViewHolder) {
            val expanded = setExpandableViewState(position).isExpanded(holder.itemViewType)
            expandController.onBind(holder, expanded)
            holder.setExpanded(expanded)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val l = imageLoader
        val k = fragment
        val g = clickListener
        val layoutInflater = inflater
        when (viewType) {
            0 -> {
                val view = layoutInflater.inflate(R.layout.item_banner_feed, parent, false)
                return FeedBannerViewHolder(view, l, g, k)
            }
            1 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_section_list, parent, false)
                return SectionListViewHolder(v, imageLoader, g,
                        LifeStages.TRYING_TO_CONCEIVE, fragment)
            }
            2 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_section_pager, parent, false)
                return PersonalizedSectionViewHolder(v, imageLoader, g, host, fragment)
            }
            3 -> {
                val v = layoutInflater.inflate(R.layout.feed_tip, parent, false)
                return TipViewHolder(v, g, k)
            }
            4 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_native_ad, parent, false)
                return FeedAdViewHolder(v, imageLoader, g, ownerFragment, fragment)
            }
            5 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_footer, parent, false)
                return FeedFooterViewHolder(v, k)
            }
            6 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_banner_native_ads, parent, false)
                return HeaderBannerViewHolder(v, imageLoader, g, host, fragment)
            }
            7 -> {
                val bannerWrapView = layoutInflater.inflate(R.layout.item_feed_banner_ads, parent, false)
                return BannerNativeDesignAdsViewHolder(bannerWrapView, host)
            }
            8 -> {
                // Type 8 reuses the type 1 layout but gets a holder with its own nested adapter.
                val view_1 = layoutInflater.inflate(R.layout.item_feed_section_list, parent, false)
                return ArticleListViewHolder(view_1, l, g, k)
            }
            9 -> {
                val view_2 = layoutInflater.inflate(R.layout.item_feed_whatsnew_pager, parent, false)
                return WhatsNewSectionViewHolder(view_2, l, g, k)
            }
            10 -> {
                val view_3 = layoutInflater.inflate(R.layout.item_expandable_section_pager, parent, false)
                return BranchSectionViewHolder(view_3, l, g, k)
            }
            11 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_compact_native_ad, parent, false)
                return CompactAdViewHolder(v, footerCallback, k)
            }
            else -> {
                // Native ad holders share the click listener as their close listener.
                if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    val holder: NativeAdViewHolder = NativeAdFactory.createNativeAdViewHolder(layoutInflater,
                            viewType, parent)
                    holder.setOnCloseListener(g)
                    NativeAdHolders.configure(holder)
                    return holder
                }
                throw IllegalArgumentException("No view holder for type: $viewType")
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AttachAware) {
            val adHolder = holder as AttachAware
            adHolder.onAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachAware) {
            val adHolder = holder as AttachAware
            adHolder.onDetached()
        }
    }

    companion object {
        // marks an ad slot that was consumed without an ad
        @JvmField
        val sentinel = Any()
    }

}
