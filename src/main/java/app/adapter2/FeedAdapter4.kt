/*
 * Builds the whole feed list in rebuildItems and serves it to a RecyclerView through the
 * DiffAdapter base. rebuildItems reads the loader-set fields and lays down banners, one row per
 * section and the footer. It then inserts the journal promo and the community module relative to
 * the section rows, and walks the list again to drop ads from adSlots at the gaps held in a
 * SampleSizeTable. Section rows are wrapped in WrappedItem with their section index, which
 * getHolderState uses to find per-section SelectionState in holderStates. onCreateViewHolder and
 * onBindViewHolder switch on the same view type numbers, and several binds read adapter fields at
 * bind time, so a change to those fields shows when a row is next bound.
 */
package app.adapter2

import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ads2.ContentEntry
import app.ads2.ContentGroup
import app.ads2.ContentSource
import app.ads2.ItemList
import app.article.ArticleMetadata
import app.breastfeeding.Target
import app.feed.ui.CarouselItemViewHolder
import app.feed.ui.CommunityModuleViewHolder
import app.feed.ui.Expandable
import app.feed.ui.FeedViewHolder
import app.feed.ui.GlossaryHolder2
import app.feed.ui.HeroHolder
import app.feed.ui.JournalPromoViewHolder
import app.feed.ui.PlayableCapViewHolder
import app.feed.ui.ResourcesHolder
import app.feed.ui.RetailerCarouselViewHolder
import app.imageloader.ImageLoader
import app.loaders2.ItemKeySet2
import app.preferences.PreferencesAccess
import app.registry.CategoriesSectionHolder
import app.tracking4.ScrollReachTtc
import app.tracking4.TrackingHelper
import app.ui.animation.ScaleItemAnimator
import content.articles.Article
import content.articles.ArticleFootnote
import content.articles.ArticleLink
import content.articles.ArticleWidgetGroup
import schedule.VideoCarouselViewHolder

import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.AdsLoaderCallbacks
import com.zennezo.ui.fragment.MultiLoaderCallbacks
import com.zennezo.ui.fragment.TrackerClickLoaderCallbacks
import com.zennezo.ui.fragment.TtcFeedFragment
import com.zennezo.utils.CommonUtils

import java.util.Locale
import java.util.Objects

/**
 * Flattens the feed into one item list. It adds the launch banner, the header banner, one item per
 * section and the footer, then the compact ad, the native ad and the ad slots. onBindViewHolder
 * reads back the same view type numbers.
 *
 * This is the trying-to-conceive feed (TtcFeedFragment): the header banner is the promo module, the
 * footer the article's category, the compact ad the journal promo and the native ad the community
 * module (featured discussions). The article's sections come from SectionLoaderCallbacks as parallel arrays (sectionTypes,
 * sectionKeys, sectionData, sectionTitles), by CommonUtils.getContentType: 0 articles, 1 glossary,
 * 2 resources, 3 article list, 4 retailer carousel, 5 categories. The other loaders set
 * headerBanner (promo module), itemList/itemKeys (featured discussions and the user's groups),
 * bannerIndex/sectionState (journal promo) and the ad lists (pendingList: native ads by sort order,
 * cachedList: banner requests in order).
 */
class  FeedAdapter4 constructor(
                                         context: Context,
                                         adPositions: IntArray,
                                         host: AdsLoaderCallbacks,
                                         holderStates: SparseArray<SelectionState>,
                                         expandController: ScaleItemAnimator,
                                         adStrategy: NativeAdStrategy,
                                         feedCallbacks: FeedCallbacks,
                                         imageLoader: ImageLoader,
                                         fragment: TtcFeedFragment) :
        DiffAdapter() {
    /**
     * Supplies the layout type for native ad view types and is passed to
     * AdUtils.shouldDisplayCoverImage in fillAdSlots, then handed to each native ad holder on
     * bind.
     */
    @JvmField
    val adStrategy: NativeAdStrategy = adStrategy

    @JvmField
    val context: Context = context
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField
    val host: AdsLoaderCallbacks = host
    @JvmField
    val imageLoader: ImageLoader = imageLoader
    /**
     * Obtained once for host and handed to every banner ad holder (view type 7) on bind.
     */
    @JvmField
    val statePool: BannerAdsViewHolder.StatePool = BannerAdsViewHolder.StatePool.getInstance(host)

    // State (per section)
    @JvmField
    val holderStates: SparseArray<SelectionState> = holderStates
    /**
     * Applies the margin for Expandable holders in onBindViewHolder, before each holder's expanded
     * flag is set.
     */
    @JvmField
    val expandController: ScaleItemAnimator = expandController
    /**
     * One listener shared by every holder built in onCreateViewHolder, including close taps on
     * native ad holders.
     */
    @JvmField
    val clickListener = ClickListener(this, feedCallbacks, 3)

    // Ads
    @JvmField
    val contentById: HashMap<String, ContentEntry> = HashMap()
    /**
     * Marker values for ad spacing: rebuildItems builds its SampleSizeTable from this array and
     * compares item counts against it.
     */
    @JvmField
    val adPositions: IntArray = adPositions
    /**
     * One slot per entry of adPositions, each holding a native ad, a banner request, the sentinel
     * or null; fillAdSlots scans them in index order.
     */
    @JvmField
    val adSlots: Array<Any?> = arrayOfNulls(adPositions.size)
    /** Loaded native ads; each goes into the slot of its sort order (PregnancyModeAdapter.fillPlacedItems). */
    @JvmField
    var pendingList: List<Any?>? = null
    /** Loaded banner requests; they fill the slots in order (PregnancyModeAdapter.fillAdSlots). */
    @JvmField
    var cachedList: List<Any?>? = null
    /** Slots that native ads may take; cleared before new native ads are placed. */
    @JvmField
    var pendingIds: IntArray = IntArray(0)
    /** Slots that banner requests may take; cleared before new banners are placed. */
    @JvmField
    var cachedIds: IntArray = IntArray(0)

    @JvmField
    val fragment: TtcFeedFragment = fragment

    // Feed
    @JvmField
    var article: Article? = null
    /**
     * Null until the first rebuildItems, and getItemCount reports 0 until then; each rebuild
     * replaces it with a fresh list and keeps the old one only for diffing.
     */
    @JvmField
    var items: ArrayList<ComparableItem>? = null

    // adapter configuration
    /** Featured discussion groups (community module); the module and the journal promo need items. */
    @JvmField
    var itemList: ItemList? = null
    /** The user's group keys, shown by the community module. */
    @JvmField
    var itemKeys: ItemKeySet2? = null
    /** The promo module (a widget of links), from the promo widget loader. */
    @JvmField
    var headerBanner: ArticleWidgetGroup? = null
    /** Group taps and joins of the community module. */
    @JvmField
    var contentCallbacks: MultiLoaderCallbacks? = null
    /** Journal promo taps. */
    @JvmField
    var adLoadCallbacks: TrackerClickLoaderCallbacks? = null
    /** Journal mode (feeding type) shown by the journal promo. */
    @JvmField
    var bannerIndex = 0
    /**
     * Passed with bannerIndex to the journal promo holder on every bind of view type 11.
     */
    @JvmField
    var sectionState: Target? = null
    /**
     * Drawable picked in rebuildItems from the launch count; bound to the hero holder together
     * with currentBanner and mixed into the banner row's id.
     */
    @JvmField
    var iconRes = 0
    /**
     * Related entry picked from article.related in rebuildItems; it keeps its last value when
     * related is null or empty, and no banner row is listed then.
     */
    @JvmField
    var currentBanner: ArticleFootnote? = null
    /**
     * Section kinds by section index; drives the switch in rebuildItems, and a value outside 0 to
     * 5 makes it throw.
     */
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
    /**
     * Per-section payload, cast in rebuildItems by the matching sectionTypes entry (a List of
     * ContentEntry, a ContentGroup or an ArticleMetadata); never read for kind 4.
     */
    @JvmField
    var sectionData: Array<Any?> = arrayOfNulls(0)
    /**
     * Per-section names; for kinds 0 and 3 null becomes an empty string, while kinds 1 and 5 pass
     * null through.
     */
    @JvmField
    var sectionKeys: Array<String?> = arrayOf()
    /**
     * Styled titles by section index; must be set whenever sectionTypes holds kind 0, 1, 2 or 5,
     * which dereference it.
     */
    @JvmField
    var sectionTitles: Array<Spannable?>? = null

    /**
     * Returns the section index stored in a WrappedItem, and -1 for unwrapped rows (banners,
     * resource rows, footer, promo, module, ads) or for positions outside the list.
     */
    fun getSectionOf(position: Int): Int {
        if (position >= 0 && position < items!!.size) {
            val item: ComparableItem? = items!!.get(position)
            if (item is WrappedItem) {
                return item.type
            }
        }
        return -1
    }

    /**
     * Scans adSlots from ss.nextSlot up to min(ss.maxIndex, last slot), skipping nulls, and stops
     * at the first filled slot. A native ad becomes a ValueItem with its factory view type, a
     * BannerAdRequest a ValueItem of type 7, and any other value, the sentinel included, inserts
     * nothing. iter.add puts the row just after the element last returned, so the caller's next()
     * skips it. Returns that slot's index, or end if none is filled; the caller stores it plus one
     * as nextSlot. Example: slots [null, banner, native] from nextSlot 0 insert the banner and
     * return 1.
     */
    fun fillAdSlots(iter: MutableListIterator<ComparableItem>, ss: SampleSizeTable): Int {
        val slots = adSlots
        val l = slots.size - 1
        val end = Math.min(ss.maxIndex, l)
        var pos = ss.nextSlot
        while (pos <= end) {
            val slot: Any? = slots[pos]
            if (slot != null) {
                if (slot !== sentinel) {
                    if (slot is AbstractAdEntry<*>) {
                        // Native Ad
                        val nativeAd: AbstractAdEntry<*> = slot
                        val strategy: NativeAdStrategy = adStrategy
                        val coverImage: Boolean = AdUtils.shouldDisplayCoverImage(strategy, nativeAd)
                        iter.add(
                                ValueItem(nativeAd, NativeAdFactory.getViewType(nativeAd,
                                        strategy.getLayoutType(),
                                        coverImage)))
                        return pos
                    } else if (slot is BannerAdRequest) {
                        // Banner Ad
                        iter.add(ValueItem(slot, 7))
                    }
                }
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
     * Looks up the SelectionState for the row's section in the shared holderStates, creating and
     * storing one on first use, so state outlives rebinding and rebuilds. All unwrapped rows map
     * to section -1 and so share one state; position -1 (RecyclerView.NO_POSITION) is rejected.
     */
    fun getHolderState(position: Int): SelectionState {
        if (position == -1) {
            throw IllegalArgumentException("Invalid position = $position")
        }
        val section = getSectionOf(position)
        val states = holderStates
        var section_state: SelectionState? = states.get(section)
        if (section_state == null) {
            section_state = SelectionState()
            states.put(section, section_state)
        }
        return section_state
    }

    /**
     * Unwraps WrappedItem so callers get the section's own item (ReadsSection, TimedContentItem,
     * PositionItem) and can cast it by view type.
     */
    fun getItem(position: Int): ComparableItem {
        val item = items!!.get(position)
        return if (item is WrappedItem) item.inner else item
    }

    /**
     * Each step works on the list built by the earlier ones, so the promo and module inserts see
     * the section rows and the ad walk sees all of them. With article null, the list holds at most
     * the community module, the journal promo and ads.
     */
    fun rebuildItems() {
        val prev: List<ComparableItem> = if (items != null) items!! else listOf()
        val list = ArrayList<ComparableItem>()
        val feed = article
        if (feed != null) {

            // Banner
            val banners = feed.related
            // Each rebuild with related entries calls recordLaunchCount before reading the stored
            // launch count, which then picks both the icon and the related entry shown.
            if (banners != null && !banners.isEmpty()) {
                val ctx = context
                CommonUtils.recordLaunchCount(1, ctx)
                // app launches
                val launches = PreferencesAccess.getPreferences(ctx).getInt("cpm_app_launches_1", 1)
                val index: Int = CommonUtils.getCyclicIndex(launches, 3)
                var resId = R.drawable.ic_banner_expand
                // Only indexes 0 to 2 change the icon; any other value keeps ic_banner_expand.
                when (index) {
                    0 -> resId = R.drawable.ic_banner_expand
                    1 -> resId = R.drawable.ic_banner_collapse
                    2 -> resId = R.drawable.ic_banner_delete
                    else -> {}
                }
                iconRes = resId
                // round robin
                val banner = banners[CommonUtils.getCyclicIndex(launches, banners.size)]
                currentBanner = banner
                // The id hashes the chosen banner and icon together, so in most cases a different
                // pick gives the row a different id.
                list.add(PositionItem(0,
                        Objects.hash(*arrayOf<Any?>(banner, iconRes)).toLong(),
                        null))
            }
            // Header Banner (native ad)
            headerBanner?.let {
                // The header row's id hashes the promo widget, so in most cases a new widget gives
                // a new id.
                list.add(PositionItem(6,
                        Objects.hash(*arrayOf<Any?>(it)).toLong(),
                        null))
            }
            // Sections are emitted in index order and feed.groups is read with the same index, so
            // groups must line up with the section arrays.
            for (i in sectionTypes.indices) {
                val type: Int = sectionTypes[i]
                when (type) {
                    0 -> {
                        // content
                        val articles = sectionData[i] as List<ContentEntry>

                        val title = feed.groups[i].title
                        val styledTitle = sectionTitles!![i]

                        // name
                        val `val`: String = sectionKeys[i] ?: ""

                        // maxItems only sizes the list; the loop below decides how many entries
                        // are kept.
                        val maxItems = Math.min(articles.size, 2)
                        val ac = ArrayList<ContentEntry>(maxItems)
                        var seen = 0
                        var old = 0
                        // Keeps entries until two with their own non-empty name are kept or the
                        // last entry is reached. An unnamed entry is dropped unless it redirects
                        // through contentById to a named entry, which is kept in its place without
                        // being counted. Example: names A, blank (resolving to T), B, C keep A, T,
                        // B.
                        for (j in 0 until articles.size) {
                            var article: ContentEntry? = articles.get(j)
                            ++seen
                            val empty = TextUtils.isEmpty(article!!.name)
                            var pass_header = !empty
                            if (empty && article is ContentSource) {
                                // personalized tip cards point at other content
                                if (article.position == 131073) {
                                    val card_ref = article.image as? ArticleLink
                                    if (card_ref != null) {
                                        // The lookup replaces article; a missing or unnamed target
                                        // leaves pass_header false and the card is dropped.
                                        article = contentById[card_ref.url]
                                        if (article != null && !TextUtils.isEmpty(article.name)) {
                                            pass_header = true
                                        }
                                    }
                                }
                            }
                            if (pass_header) {
                                if (!empty) {
                                    ++old
                                }
                                // seen counts every entry visited, dropped ones included, so
                                // keeping the last entry ends the loop.
                                val last = seen >= articles.size
                                if (old < 2 && !last) {
                                    ac.add(article!!)
                                    continue
                                }
                                ac.add(article!!)
                                break
                            }
                        }
                        // A section whose entries are all dropped gets no row, and so is not
                        // counted by the promo and module walks below.
                        if (!ac.isEmpty()) {
                            list.add(WrappedItem(i,
                                    ReadsSection(1,
                                            i.toLong(),
                                            ac,
                                            title,
                                            styledTitle,
                                            `val`)))
                        }
                    }
                    1 -> {
                        // glossary
                        val branch = sectionData[i] as ContentGroup
                        // name
                        val select_sub: String? = sectionKeys[i]

                        list.add(WrappedItem(i,
                                TimedContentItem(2,
                                        i.toLong(),
                                        branch,
                                        sectionTitles!![i],
                                        select_sub)))
                    }
                    2 -> {
                        // resources
                        val tipPack = sectionData[i] as ArticleMetadata
                        // title
                        val pack_1 = sectionTitles!![i]

                        // Resource rows are not wrapped, so getSectionOf returns -1 for them and
                        // they share the -1 holder state.
                        list.add(SpannedRowItem(tipPack, pack_1, 3))
                    }
                    3 -> {
                        // data
                        val articles = sectionData[i] as List<ContentEntry>
                        val title = feed.groups[i].title
                        // name
                        val value_1: String = sectionKeys[i] ?: ""

                        // Unlike kind 0, the whole list is shown, and an empty list gives no row.
                        if (!articles.isEmpty()) {
                            list.add(WrappedItem(i,
                                    ReadsSection(8,
                                            i.toLong(),
                                            articles,
                                            title,
                                            null,
                                            value_1)))
                        }
                    }
                    4 -> {
                        // The id carries the section index, which onBindViewHolder uses to read
                        // article.groups for the retailer carousel.
                        list.add(WrappedItem(i, PositionItem(9, i.toLong(), null)))
                    }
                    5 -> {
                        val branch = sectionData[i] as ContentGroup

                        list.add(WrappedItem(i, TimedContentItem(10, i.toLong(), branch, sectionTitles!![i], sectionKeys[i])))
                    }
                    else -> throw UnsupportedOperationException("Unsupported section type: " + sectionTypes[i])
                }
            }
            // The footer closes the article rows; its id hashes the category.
            list.add(TextItem(5, feed.category, null, 0,
                    Objects.hash(*arrayOf<Any?>(feed.category))))
        }
        // compact ad after the second section {
        val compactConfig = itemList
        // Walks the rows built so far: the launch banner moves the insert point after it, each
        // section row moves it past that row and counts, and the walk stops at the second section.
        // So the journal promo goes after the second section, or after the last one if there are
        // fewer; header and footer rows are passed over. Example: banner, header, section,
        // section, footer gives offset 4, just before the footer.
        if (compactConfig != null && compactConfig.hasItems()) {
            val iter = list.listIterator()
            var count = 0
            var offset = 0
            lp@ while (iter.hasNext()) {
                val item: ComparableItem = iter.next()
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

            // The fixed id 11 keeps the journal promo the same item across rebuilds.
            list.add(offset, PositionItem(11, 11L, null))
        }
        // }


        // native ads placement {
        val nativeConfig = itemList
        // Same walk but stopping at the first section, so the community module goes right after
        // it; the journal promo row is passed over. Continuing the example, the module lands at
        // index 3, between the two sections.
        if (nativeConfig != null && nativeConfig.hasItems()) {
            val iter = list.listIterator()
            var offset = 0
            lp@ while (iter.hasNext()) {
                val item: ComparableItem = iter.next()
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

            // The id hashes article, itemList and itemKeys, so in most cases a change to any of
            // them gives the module a new id.
            list.add(offset, PositionItem(4, Objects.hash(*arrayOf<Any?>(this.article, itemList, itemKeys)).toLong(), null))
        }
        // } native ad placement

        // constants
        val seps = adPositions
        // A new table is built on every rebuild, so spacing starts over from the top of the list.
        val sst = SampleSizeTable(seps)

        // iterate ads
        val iter = list.listIterator()
        // Before any row is visited, a count that already equals the current marker puts an ad at
        // the very top, since the iterator has not moved yet.
        val markers = sst.markerIndex

        // check previous
        if (markers < seps.size && sst.count == seps[markers]) {
            sst.markerIndex = markers + 1

            // re-sync
            sst.count = 0

            // continue
            sst.nextSlot = fillAdSlots(iter, sst) + 1
        }
        // Counted rows raise sst.count; when it reaches the current marker, the marker advances,
        // the count restarts at zero and one ad goes right after that row. Markers are thus gaps
        // since the previous ad, each used once. Example: markers [2, 3] over banner, header,
        // section, module, glossary put one ad after the header and one after the glossary.
        while (iter.hasNext()) {
            val item: ComparableItem = iter.next()

            // only these types count towards the ad spacing
            val type: Int = item.getViewType()
            when (type) {
                // Article list, retailer carousel and category rows (8, 9, 10) and ad rows never
                // advance the count.
                0, 1, 2, 3, 4, 5, 6, 11 -> {
                    val pos = ++sst.count
                    val m = sst.markerIndex
                    val positions = sst.positions as IntArray
                    val sz = positions.size
                    if (m < sz) {
                        // next marker
                        val next = positions[m]

                        if (pos == next) {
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
        // getItemCount, getItemViewType and the binds read items, so it is switched to the new
        // list before submitLists compares the old list with it.
        submitLists(prev, list)
    }

    override fun onAttachedToRecyclerView(recycler: RecyclerView) {
        super.onAttachedToRecyclerView(recycler)
        // Configures the recycled view pool for the banner ad view type 7 each time the adapter is
        // attached.
        BannerAdsViewHolder.configureRecyclerViewPool(recycler.recycledViewPool, 7)
    }

    /**
     * Casts the row from getItem to the class rebuildItems used for that view type; several binds
     * take their data from adapter fields rather than from the row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> (holder as HeroHolder).bind(currentBanner, iconRes)
            2 -> {
                val item = getItem(position) as TimedContentItem
                val branch = item.payload
                val branchId = branch.title
                val state = getHolderState(position)
                val sectionHolder = holder as GlossaryHolder2
                val sectionName = item.label
                // Each bind builds a new ScrollReachTtc for the section name and passes the
                // section's stored state strings, so per-section state carries across rebinds.
                sectionHolder.impression = ScrollReachTtc(sectionHolder.host.adSlot, sectionHolder.host.spanCount, sectionName, 1)
                sectionHolder.url = sectionName
                sectionHolder.bindSection(inflater, branchId, item.text, branch, state.strings, 0)
            }
            3 -> {
                val block = getItem(position) as SpannedRowItem
                (holder as ResourcesHolder).bindMessage(block.getValue() as ArticleMetadata, block.text)
            }
            4 -> (holder as CommunityModuleViewHolder).bindData(itemList, itemKeys)
            5 -> (holder as PlayableCapViewHolder).setTextValue((getItem(position) as TextItem).title)
            6 -> (holder as VideoCarouselViewHolder).bind(headerBanner)
            7 -> {
                val request = (getItem(position) as ValueItem).payload as BannerAdRequest
                (holder as BannerNativeDesignAdsViewHolder).bindView(request, statePool)
            }
            1, 8 -> {
                // Type 1 (a section's first articles) and type 8 (a whole article list) are both
                // a card with the section's title over a nested list of its articles.
                val block = getItem(position) as ReadsSection<*>
                val title = block.title
                val listHolder = holder as FeedViewHolder
                // A missing title gives an empty slug, so both tracking names are still built.
                val slug = TrackingHelper.sanitizeEventName(title ?: "")
                listHolder.feedId = "article_list$slug"
                listHolder.feedName = String.format(Locale.US, "article_list_%s", slug)
                val adapter = listHolder.adapter
                adapter.title = title
                adapter.sectionName = block.sectionName
                val blockFeed = block.feed
                // The nested list is rebuilt only when the section's article list differs by
                // equals, so rebinding an unchanged section does no nested diff.
                if (!Objects.equals(adapter.feed, blockFeed)) {
                    adapter.feed = blockFeed
                    // The nested adapter's current items, or an empty list the first time, form
                    // the old side of its diff.
                    val old: List<*> = (adapter.items as ArrayList<*>?) ?: emptyList<Any?>()
                    val newItems = ArrayList<Any?>()
                    // The nested list starts with a header row whose id hashes the title and
                    // section name, followed by one row per article.
                    newItems.add(PositionItem(0, Objects.hash(adapter.title, adapter.sectionName).toLong(), null))
                    val articles = adapter.feed
                    if (articles != null) {
                        for (content in articles as List<ContentEntry>) {
                            newItems.add(KeyedItem(content, 1, 0))
                        }
                    }
                    adapter.items = newItems
                    adapter.submitLists(old, newItems)
                }
            }
            9 -> {
                val item = getItem(position) as PositionItem
                // The row id is the section index set in rebuildItems.
                val section = article!!.groups[item.id.toInt()]
                (holder as RetailerCarouselViewHolder).bind(section)
            }
            10 -> {
                val item = getItem(position) as TimedContentItem
                (holder as CategoriesSectionHolder).bindSection(item.payload)
            }
            11 -> (holder as JournalPromoViewHolder).bind(bannerIndex, sectionState)
            else -> {
                // Any type not handled above must be a native ad view type; anything else throws.
                if (!NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    throw IllegalArgumentException("Not supported holder type: " + holder.itemViewType)
                }
                val nativeAd = (getItem(position) as ValueItem).payload as AbstractAdEntry<*>
                (holder as NativeAdViewHolder).bindView(nativeAd, adStrategy)
            }
        }
        // After any bind, Expandable holders read their expanded flag from the section state,
        // keyed by view type, and get the matching margin before the flag is applied.
        if (holder is Expandable) {
            val expanded = getHolderState(position).getFlag(holder.itemViewType)
            expandController.applyMargin(holder, expanded)
            holder.setExpanded(expanded)
        }
    }

    /**
     * Inflates a layout per view type and builds its holder; types 1 and 8 share the article list
     * layout and holder class, and every holder gets the shared clickListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val l = imageLoader
        val k = fragment
        val g = clickListener
        val layoutInflater = inflater
        when (viewType) {
            0 -> {
                val view = layoutInflater.inflate(R.layout.layout_slideshow_card, parent, false)
                return HeroHolder(view, l, g, k)
            }
            1 -> {
                val v = layoutInflater.inflate(R.layout.item_feed_section_list, parent, false)
                return FeedViewHolder(v, imageLoader, g, fragment)
            }
            2 -> {
                val v = layoutInflater.inflate(R.layout.feed_section_glossary, parent, false)
                return GlossaryHolder2(v, imageLoader, g, host, fragment)
            }
            3 -> {
                val v = layoutInflater.inflate(R.layout.feed_tip, parent, false)
                return ResourcesHolder(v, g, k)
            }
            4 -> {
                val v = layoutInflater.inflate(R.layout.layout_community_module, parent, false)
                return CarouselItemViewHolder(v, imageLoader, g, contentCallbacks, fragment)
            }
            5 -> {
                val v = layoutInflater.inflate(R.layout.layout_playable_caption, parent, false)
                return PlayableCapViewHolder(v, k)
            }
            6 -> {
                val v = layoutInflater.inflate(R.layout.list_item_promo_module, parent, false)
                return VideoCarouselViewHolder(v, imageLoader, g, host, fragment)
            }
            7 -> {
                val bannerWrapView = layoutInflater.inflate(R.layout.item_feed_banner_ads, parent, false)
                return BannerNativeDesignAdsViewHolder(bannerWrapView, host)
            }
            8 -> {
                val view_1 = layoutInflater.inflate(R.layout.item_feed_section_list, parent, false)
                return FeedViewHolder(view_1, l, g, k)
            }
            9 -> {
                val view_2 = layoutInflater.inflate(R.layout.layout_retailer_carousel, parent, false)
                return RetailerCarouselViewHolder(view_2, l, g, k)
            }
            10 -> {
                val view_3 = layoutInflater.inflate(R.layout.layout_categories_section, parent, false)
                return CategoriesSectionHolder(view_3, l, g, k)
            }
            11 -> {
                val v = layoutInflater.inflate(R.layout.layout_journal, parent, false)
                // adLoadCallbacks must be set before a journal promo row is first created.
                return JournalPromoViewHolder(v, adLoadCallbacks!!, k)
            }
            else -> {
                // Native ad holders come from NativeAdFactory for the view type fillAdSlots chose,
                // and get the shared listener for close taps plus a top margin.
                if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    val holder: NativeAdViewHolder = NativeAdFactory.createNativeAdViewHolder(layoutInflater,
                            viewType, parent)
                    holder.setOnCloseListener(g)
                    PregnancyModeAdapter.applyTopMargin(holder)
                    return holder
                }
                throw IllegalArgumentException("No view holder for type: $viewType")
            }
        }
    }

    /**
     * Holders implementing AttachListener are told when their view enters the window; other
     * holders are left alone.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AttachListener) {
            val adHolder = holder as AttachListener
            adHolder.onAttached()
        }
    }

    /**
     * Mirror of the attach hook for when the view leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            val adHolder = holder as AttachListener
            adHolder.onDetached()
        }
    }

    /**
     * fillAdSlots ends its scan on the sentinel by identity and inserts no row for it.
     */
    companion object {
        // marks an ad slot that was consumed without an ad
        @JvmField
        val sentinel = Any()
    }

}
