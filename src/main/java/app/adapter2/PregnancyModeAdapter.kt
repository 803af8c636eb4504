/*
 * Builds the rows of a RecyclerView feed for pregnancy mode. rebuildItems walks the configured
 * module names in order and turns each module whose data is present into a keyed row. It also
 * places ads from a slot array once enough visible modules have gone by, then hands the old and
 * new lists to the DiffAdapter base. The setters shown store a value and call rebuildItems only
 * when it really changes; fields written directly only change which rows exist on the next
 * rebuild. onCreateViewHolder maps each view type to its holder class. onBindViewHolder fills
 * module rows from adapter fields and ad rows from the payload carried in the row itself.
 * Companion helpers fill, clear and swap entries of the slot array that insertAdsUpTo reads.
 */
package app.adapter2

import app.article.adapter.FeedActionListener as SectionCallbacks

import android.content.Context
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.view.CommerceTabsViewHolder
import app.ads.view.ResourcePillsViewHolder
import app.article.ArticleMetadata
import app.error.MappingUtils
import app.feed.ui.CommunityModuleViewHolder
import app.feed.ui.DailyTipViewHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.Expandable
import app.feed.ui.FeedListHolder
import app.feed.ui.GenderViewHolder
import app.feed.ui.ItemCarouselViewHolder
import app.feed.ui.JournalPromoViewHolder
import app.feed.ui.MoodTrackerViewHolder
import app.feed.ui.ProfileInfo
import app.feed.ui.RecapBannerHolder
import app.feed.ui.RecentlyViewedViewHolder
import app.feed.ui.SectionAdapter
import app.feed.ui.SurveyViewHolder
import app.feed.ui.TestsScreeningsViewHolder
import app.feed.ui.TrackerCardHolder
import app.feed.ui.VideoCarouselHolder
import app.feed.ui.WeekNavigationHolder
import app.feed.ui.WeeksToGoViewHolder
import app.imageloader.ImageLoader
import app.loaders2.ItemKeySet2
import app.ads2.KeywordArray
import app.log.CrashLog
import app.tracking4.SurveyViewEvent
import app.tracking4.TrackingHelper
import app.ui.animation.ScaleItemAnimator
import app.util.AbstractEncoder
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.CommunityListClickHandler
import com.zennezo.ui.fragment.DashboardCallbacks
import com.zennezo.ui.fragment.DiscussionLoaderCallbacks
import com.zennezo.ui.fragment.HomeFragmentCallbacks
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.survey.QuestionUiBuilder2
import com.zennezo.ui.survey.QuestionUiBuilder
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.Recyclable
import content.articles.Article
import app.dailydeals.Product
import content.articles.ArticleWidgetGroup
import impression.ElementImpressionTracker
import app.breastfeeding.Target
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.AdPlacement
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.ads2.ItemList
import app.ads2.TestScreeningEntry
import app.ads2.ContentGroup
import app.ads2.PageState
import app.ads2.StringPairArray
import app.ads2.ContentEntry
import app.ads2.ChildModeItem
import app.loaders.ArticleSpans
import recap.PregnancyRecapBanner
import schedule.DateScheduleModule
import schedule.VideoCarouselViewHolder
import models.SectionSet
import app.ads2.TimedEntry
import app.ads2.DailyTipEntryWrapper
import models.Item
import models.Section
import spans.BadgeSpan
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import com.zennezo.R

/**
 * Takes the module order (moduleNames) and ad spacing (moduleStarts) at construction; both arrays
 * are read on every rebuildItems, and moduleStarts also fixes how many ad slots exist. Most
 * callback objects go straight to the view holders made in onCreateViewHolder, while feedCallbacks
 * is used only to build adItemListener.
 */
class PregnancyModeAdapter(
    @JvmField val context: Context,
    @JvmField val clickHandler: CommunityListClickHandler,
    @JvmField val expandListener: ScaleItemAnimator,
    @JvmField val selectionState: SelectionState,
    @JvmField val moduleNames: Array<String>,
    @JvmField val moduleStarts: IntArray,
    @JvmField var userProfile: ProfileInfo?,
    @JvmField val nativeAdStrategy: NativeAdStrategy,
    @JvmField val imageLoader: ImageLoader,
    @JvmField val abTestManager: CommerceModuleContent,
    @JvmField val handler: Handler,
    @JvmField val trackingManager: ElementImpressionTracker,
    @JvmField val fragmentCallbacks: PregnancySummaryFragment,
    @JvmField val symptomsMode: Int,
    feedCallbacks: FeedCallbacks,
    @JvmField val hospitalCallbacks: DiscussionLoaderCallbacks,
    @JvmField val articleCallbacks: DiscussionLoaderCallbacks,
    @JvmField val moodCallbacks: HomeFragmentCallbacks,
    @JvmField val journalCallbacks: DashboardCallbacks,
    @JvmField val surveyCallbacks: LinearDuration,
    @JvmField val bottomNavCallbacks: HomeFragmentCallbacks,
    @JvmField val recapCallbacks: HomeFragmentCallbacks
): DiffAdapter() {
    companion object {
        /**
         * Slot marker for insertAdsUpTo: a slot holding this exact object stops the scan and uses
         * up that ad position without adding a row. It is compared by identity, so only this
         * instance has that effect.
         */
        @JvmField
        val LOCK = Any()

        /**
         * Row view types for the modules and the banner ad. Both onBindViewHolder and
         * onCreateViewHolder check these before asking NativeAdFactory about native ad types, so a
         * native type equal to one of these values would be handled as that module.
         */
        private const val VIEW_TYPE_TRACKER_CARD = 0
        private const val VIEW_TYPE_VIDEO_CAROUSEL = 1
        private const val VIEW_TYPE_WEEK_TO_GO = 2
        private const val VIEW_TYPE_DAILY_READS = 3
        private const val VIEW_TYPE_RESOURCES = 4
        private const val VIEW_TYPE_RECOMMENDED_ARTICLES = 5
        private const val VIEW_TYPE_ITEM_CAROUSEL = 6
        private const val VIEW_TYPE_PLACEHOLDER = 7
        private const val VIEW_TYPE_ACTIVITIES_MODULE = 8
        private const val VIEW_TYPE_TESTS_SCREENINGS = 9
        private const val VIEW_TYPE_WEEK_NAVIGATION = 10
        private const val VIEW_TYPE_RECENTLY_VIEWED = 11
        private const val VIEW_TYPE_REPORT_BIRTH = 12
        private const val VIEW_TYPE_DAILY_TIP = 13
        private const val VIEW_TYPE_SURVEY = 14
        private const val VIEW_TYPE_PROMO_MODULE = 15
        private const val VIEW_TYPE_BANNER_AD = 16
        private const val VIEW_TYPE_TWIN_COMMUNITY = 17
        private const val VIEW_TYPE_TWIN_CONTENT = 18
        private const val VIEW_TYPE_MOOD_TRACKER = 19
        private const val VIEW_TYPE_JOURNAL_PROMO = 20
        private const val VIEW_TYPE_RECAP_BANNER = 21

        /**
         * Copies banner requests into adSlots in list order from index 0, and slots past the
         * list's length keep their old contents. Example: two requests into three slots fill slots
         * 0 and 1 and leave slot 2 as it was. A list longer than adSlots throws
         * ArrayIndexOutOfBoundsException, and an element that is not a BannerAdRequest throws
         * ClassCastException.
         */
        @JvmStatic
        fun fillAdSlots(list: List<*>, adSlots: Array<Any?>) {
            var position = 0
            list.forEach { request ->
                adSlots[position++] = request as BannerAdRequest
            }
        }

        /**
         * Puts each DFPAdEntry at the slot given by its sort order, so list order does not matter,
         * but a later entry with the same sort order overwrites an earlier one. Every element must
         * be a DFPAdEntry, and sort orders must not be negative.
         */
        @JvmStatic
        fun fillPlacedItems(list: List<*>, adSlots: Array<Any?>) {
            list.forEach { item ->
                val placed: DFPAdEntry = item as DFPAdEntry
                val placePart = placed.getSortOrder()
                // A sort order at or past the array length is skipped: with three slots, sort
                // order 2 lands in the last slot and sort order 3 is dropped.
                if (adSlots.size > placePart) {
                    adSlots[placePart] = placed
                }
            }
        }

        /**
         * Empties the slots whose indexes are listed in placeParts. Only the first
         * min(adSlots.size, placeParts.size) entries of placeParts are read, and each index read
         * must lie inside adSlots. Example: two slots and placeParts [1, 0, 1] clear slots 1 and 0
         * and ignore the third entry.
         */
        @JvmStatic
        fun clearSlots(adSlots: Array<Any?>, placeParts: IntArray) {
            val len = if (adSlots.size < placeParts.size) {
                adSlots.size
            } else {
                placeParts.size
            }
            for (i in 0..<len) {
                val placePart = placeParts[i]
                adSlots[placePart] = null
            }
        }

        /**
         * Sets a 2dp top margin on a native ad row, converted to pixels for the view's context;
         * holders whose layout params carry no margins are left alone.
         */
        @JvmStatic
        fun applyTopMargin(holder: NativeAdViewHolder) {
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = CommonUtils.dpToPx(holder.itemView.context, 2f)
            }
        }

        /**
         * Swaps the first slot holding exactly old for new and returns true; the test is ===, so
         * an equal but distinct object does not match. Returns false and changes nothing when old
         * is absent. Passing null as old fills the first empty slot.
         */
        @JvmStatic
        fun replaceSlot(adSlots: Array<Any?>, old: Any?, new: Any?): Boolean {
            var idx = -1
            for (index in adSlots.indices) {
                if (adSlots[index] === old) {
                    idx = index
                    break
                }
            }
            if (idx >= 0) {
                adSlots[idx] = new
                return true
            }
            return false
        }
    }

    /**
     * Click listener that forwards to this adapter; only the tracker card holder receives it.
     */
    @JvmField val itemCallback = ForwardingClickListener(this)
    /**
     * Rows for the Daily_reads module; the module adds no row while this list is empty, and its
     * bind shows the list under dailyReadsTitle.
     */
    @JvmField val dailyReads = ArrayList<ContentEntry>()
    @JvmField val testItems = ArrayList<TestScreeningEntry>()
    /**
     * Shown by the recently viewed carousel; as with the other list modules, an empty list adds no
     * row.
     */
    @JvmField val recentlyViewed = ArrayList<TimedEntry>()
    /**
     * Passed to the tracker card at bind and hashed into its row.
     */
    @JvmField var defaultTracking = true
    @JvmField val twinContent = ArrayList<ContentEntry>()
    /**
     * Read by both the journal promo bind and the recommended articles bind, and hashed into both
     * rows, so a change gives each row a different key on the next rebuild.
     */
    @JvmField var journalCount = 0
    /**
     * When false, rebuildItems does nothing, even when reached through the setters that call it.
     * The shown list keeps its last rows until a rebuild runs with this set to true.
     */
    @JvmField var rebuildEnabled = true
    /**
     * Sort order used by setTwinContent, built with kind 1.
     */
    @JvmField val itemComparator = ItemComparator(this, 1)

    @JvmField val layoutInflater: LayoutInflater
    @JvmField val dailyReadsTitle: String
    @JvmField val twinContentTitle: String
    @JvmField val testsTitle: String
    /**
     * One slot per entry of moduleStarts. insertAdsUpTo turns only AbstractAdEntry and
     * BannerAdRequest values into rows; LOCK or any other non-null value just uses up its
     * position, and null slots are passed over.
     */
    @JvmField val adSlotsHolder: Array<Any?>
    /**
     * State pool obtained for clickHandler and handed to every banner ad holder at bind.
     */
    @JvmField val bannerStatePool: BannerAdsViewHolder.StatePool
    /**
     * Built from feedCallbacks; passed to most holders and set as the close listener of native ad
     * rows.
     */
    @JvmField val adItemListener: ClickListener

    @JvmField var weekSummary: ArticleSpans? = null
    @JvmField var pendingItems: ArrayList<Any?>? = null
    @JvmField var journalTools: Target? = null
    @JvmField var recommendedBanners: Article? = null
    @JvmField var symptomsInfo: PageState? = null
    @JvmField var symptomsData: ContentGroup? = null
    @JvmField var bottomNav: SectionSet? = null
    @JvmField var videoItems: List<ContentEntry>? = null
    @JvmField var recapBanner: PregnancyRecapBanner? = null
    @JvmField var videoCarouselData: StringPairArray? = null
    @JvmField var recommendedBannersAlt: Article? = null
    @JvmField var recommendedItems: Array<AbstractAdEntry<*>?>? = null
    @JvmField var promoInfo: DateScheduleModule? = null
    @JvmField var promoFlag = false
    @JvmField var recommendedList: List<Product>? = null
    @JvmField var recommendedItemsAlt: Array<AbstractAdEntry<*>?>? = null
    @JvmField var promoInfoAlt: DateScheduleModule? = null
    @JvmField var dailyTips: List<DailyTipEntryWrapper>? = null
    @JvmField var pendingList: List<Any?>? = null
    @JvmField var cachedList: List<Any?>? = null
    /**
     * Resource group shown by the Resources row; the bind needs 1, 2 or 3.
     */
    @JvmField var resourceType = 0
    /**
     * Makes the tracker card bind go through rebind. It is cleared after the tracker is rebound
     * through a payload bind, and it is also hashed into the tracker row.
     */
    @JvmField var expanded = false
    @JvmField var pendingIds: IntArray? = null
    @JvmField var cachedIds: IntArray? = null
    /**
     * Rows currently shown, replaced as a whole by each rebuildItems. It is null until the first
     * rebuild, so the adapter reports zero rows until then. Module rows are PositionItem keys; ad
     * rows are ValueItem objects carrying the ad as payload.
     */
    @JvmField var items: ArrayList<Any?>? = null
    /**
     * Hashed with week into the week-to-go row and passed to the tracker card; the week-to-go
     * holder skips its rebind while this and week are unchanged.
     */
    @JvmField var cycleDay: Long = 0
    @JvmField var surveyData: SurveyQuestion? = null
    @JvmField var surveyConfig: SurveyAnswers? = null
    @JvmField var weekDate: Long = 0
    @JvmField var surveyState: Survey? = null
    @JvmField var promoModule: ArticleWidgetGroup? = null
    /**
     * Week being shown. It drives the week-to-go countdown, the week navigation and the symptoms
     * carousel title, and it gates the promo row together with currentWeek.
     */
    @JvmField var week = 0
    @JvmField var tipDate: Long = 0
    /**
     * Compared with week for the promo row and with the recap banner's week, and checked against
     * 30 for the report-birth row.
     */
    @JvmField var currentWeek = 0
    @JvmField var twinCommunity: ItemList? = null
    @JvmField var twinCommunityState: ItemKeySet2? = null
    /** Twin daily reads as loaded (CommunityListClickHandler kind 1); twinContent is their sorted top two. */
    @JvmField var moodItems: ArrayList<Any?>? = null
    /** Urls of the recently viewed entries, sorted; ItemComparator kind 1 puts twin reads not among them first. */
    @JvmField var adsConfig: KeywordArray? = null

    init {
        val context = this.context
        // Sized from moduleStarts so there is one slot per ad position rebuildItems can open; as
        // an array its size never changes afterwards.
        this.adSlotsHolder = arrayOfNulls<Any>(this.moduleStarts.size)
        this.layoutInflater = LayoutInflater.from(context)
        this.dailyReadsTitle = context.getString(R.string.str_home_daily_reads)
        this.twinContentTitle = context.getString(R.string.str_twin_content_feed_title)
        this.testsTitle = context.getString(R.string.str_title_tests_and_screenings)
        this.bannerStatePool = BannerAdsViewHolder.StatePool.getInstance(clickHandler)
        // feedCallbacks is consumed here; no field keeps it.
        this.adItemListener = ClickListener(this, feedCallbacks, 1)
    }

    /**
     * Full bind. Each branch casts the holder to the class onCreateViewHolder built for that view
     * type and fills it from adapter fields. Ad rows are the exception: they take their payload
     * from items at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_TRACKER_CARD -> {
                val tracker = holder as TrackerCardHolder
                // expanded selects rebind over bind with the same arguments; the flag stays set on
                // this path and is cleared only by the payload bind.
                if (expanded) {
                    tracker.rebind(
                        week,
                        cycleDay,
                        symptomsInfo,
                        bottomNav,
                        defaultTracking,
                        userProfile
                    )
                    expanded = true
                } else {
                    tracker.bind(
                        week,
                        cycleDay,
                        symptomsInfo,
                        bottomNav,
                        defaultTracking,
                        userProfile
                    )
                }
            }
            VIEW_TYPE_VIDEO_CAROUSEL -> {
                val carousel = holder as VideoCarouselHolder
                carousel.setItems(videoItems)
                carousel.setSortOrder(videoCarouselData)
            }
            VIEW_TYPE_WEEK_TO_GO -> {
                val weekToGo = holder as WeeksToGoViewHolder
                val cycleDay = cycleDay
                val week = week
                // The holder remembers the week and cycle day it last showed, so a rebind with the
                // same pair leaves its text and animation untouched.
                if (weekToGo.week != week || weekToGo.lastUpdateMillis != cycleDay) {
                    weekToGo.lastUpdateMillis = cycleDay
                    weekToGo.week = week
                    val titleView = weekToGo.titleView
                    val res = titleView.resources
                    // Counts down from 40: week 38 gives 2, which goes through the plural resource
                    // with a badge over the leading digits. Week 40 or later gives zero or less
                    // and switches to the big-day text.
                    val daysToGo = 40 - week
                    val text: SpannableString
                    if (daysToGo > 0) {
                        text = SpannableString.valueOf(
                            res.getQuantityString(R.plurals.str_pregnancy_days_to_go, daysToGo, daysToGo)
                        )
                        // The badge spans as many characters as the number has digits, which
                        // assumes the plural text begins with the number; 2 gives the range 0 to
                        // 1.
                        text.setSpan(
                            BadgeSpan(titleView.context, R.drawable.bg_pregnancy_black_badge),
                            0,
                            daysToGo.toString().length,
                            17
                        )
                    } else {
                        text = SpannableString.valueOf(res.getString(R.string.str_it_is_the_big_day))
                        // In the big-day case the badge covers the whole text.
                        text.setSpan(BadgeSpan(titleView.context, R.drawable.bg_pregnancy_black_badge), 0, text.length, 17)
                    }
                    titleView.text = text
                    // The week animation runs only while the holder's tracker reports it visible;
                    // otherwise only the text changes.
                    if (weekToGo.visibilityTracker.visibleState.isVisible()) {
                        weekToGo.animateToWeek(week)
                    }
                }
            }
            VIEW_TYPE_DAILY_READS -> {
                val feed = holder as FeedListHolder
                feed.bindFeed(dailyReadsTitle, null, dailyReads)
            }
            VIEW_TYPE_RESOURCES -> {
                val res = holder.itemView.resources
                // resourceType picks both the title (array entry type - 1) and one of three
                // triples of choice arrays; 2 gives the second title and choices 4 to 6. Any value
                // outside 1 to 3 throws, either on the title lookup or in the else branch.
                val type = resourceType
                val metadata = ArticleMetadata().apply {
                    name = res.getStringArray(R.array.str_pregnancy_resources)[type - 1]
                    url = res.getString(R.string.str_your_resources)
                }
                // The pills are the resource rows (ChildModeItem) of the chosen triple.
                @Suppress("UNCHECKED_CAST")
                val tags = metadata.tags as ArrayList<ChildModeItem>
                when (type) {
                    1 -> ParcelWebUriUtils.addResourceTriples(
                        res,
                        tags,
                        R.array.resource_choice_1,
                        R.array.resource_choice_2,
                        R.array.resource_choice_3
                    )
                    2 -> ParcelWebUriUtils.addResourceTriples(
                        res,
                        tags,
                        R.array.resource_choice_4,
                        R.array.resource_choice_5,
                        R.array.resource_choice_6
                    )
                    3 -> ParcelWebUriUtils.addResourceTriples(
                        res,
                        tags,
                        R.array.resource_choice_7,
                        R.array.resource_choice_8,
                        R.array.resource_choice_9
                    )
                    else -> throw IllegalStateException(MappingUtils.concatIntAndString(type, "Unexpected value: "))
                }
                // The title comes from the chosen array entry and the count line from the fixed
                // resources string; the pills are then filled from the tags the triples were added
                // to.
                val pills = holder as ResourcePillsViewHolder
                pills.titleView.text = metadata.name
                pills.countView.text = metadata.url
                pills.bindPills(metadata)
            }
            VIEW_TYPE_RECOMMENDED_ARTICLES -> {
                val section = holder as SectionAdapter
                // The section title is looked up on every bind, and the expansion states come from
                // selectionState.booleans.
                val title = context.getString(R.string.str_title_recommended_articles)
                section.bindSection(
                    layoutInflater,
                    title,
                    null,
                    symptomsData,
                    selectionState.booleans,
                    journalCount
                )
            }
            VIEW_TYPE_ITEM_CAROUSEL -> {
                val itemCarousel = holder as ItemCarouselViewHolder
                val week = week
                val symptomsData = symptomsData
                val titleText = itemCarousel.titleText
                val resources = titleText.resources
                // The title is formatted with the shown week; a null symptomsData leaves the
                // carousel with an empty list.
                titleText.text = resources.getString(R.string.str_title_tracker_symptoms, week)
                val entries = symptomsData?.items
                val adapter = itemCarousel.adapter
                // The carousel's rows (its adapter's items in this mode) are rebuilt and diffed
                // only when they differ by equals. Each entry is wrapped in a HashedItem of type 0.
                val oldList = adapter.items as List<*>?
                val newList = (entries ?: emptyList()).map { item ->
                    HashedItem(0, item)
                }
                if (!Objects.equals(oldList, newList)) {
                    adapter.items = newList
                    adapter.submitLists(oldList ?: emptyList<Any?>(), newList)
                }
            }
            // Placeholder and mood tracker holders take nothing from the adapter at bind.
            VIEW_TYPE_PLACEHOLDER, VIEW_TYPE_MOOD_TRACKER -> {}
            // The row's hash covers the banners, both item arrays, the product list, promoFlag and
            // weekDate, but not promoInfo or promoInfoAlt, so a change only in promo info does not
            // alter the row's key.
            VIEW_TYPE_ACTIVITIES_MODULE -> {
                val commerceHolder = holder as CommerceTabsViewHolder
                commerceHolder.bindContent(
                    recommendedBanners,
                    recommendedBannersAlt,
                    // Slot arrays: a position without an ad holds null.
                    recommendedItems as Array<AbstractAdEntry<*>>?,
                    promoInfo,
                    recommendedList,
                    recommendedItemsAlt as Array<AbstractAdEntry<*>>?,
                    promoInfoAlt,
                    promoFlag,
                    weekDate
                )
            }
            VIEW_TYPE_TESTS_SCREENINGS -> {
                val testsHolder = holder as TestsScreeningsViewHolder
                val entries = testItems
                val title = testsTitle
                val adapter = testsHolder.adapter
                // In this adapter mode items is the header title and entries the rows. The title
                // is set on every bind, but the rows are diffed only when they change.
                adapter.items = title
                val oldList = adapter.entries as List<*>? ?: emptyList<Any?>()
                val newList = ArrayList<Any?>()
                // Position 0 is the header, keyed by a hash of the title; each test entry follows
                // as a KeyedItem of type 1, so an added or removed entry changes the list.
                newList.add(PositionItem(0, Objects.hash(title, null).toLong(), null))
                entries.forEach { entry ->
                    newList.add(KeyedItem(entry, 1, 0))
                }
                if (!Objects.equals(oldList, newList)) {
                    adapter.entries = newList
                    adapter.submitLists(oldList, newList)
                }
            }
            VIEW_TYPE_WEEK_NAVIGATION -> {
                val navigation = holder as WeekNavigationHolder
                val section = bottomNav
                // userProfile must be non-null here; its sizeGroup selects which section item
                // supplies each thumbnail.
                val imageKey = userProfile!!.sizeGroup
                val week = week
                val headSection = section?.head
                val primaryView = navigation.primaryView
                // The previous-week card shows only from week 2, and the next-week card only below
                // week 42; week 1, for example, shows only the "week 2" card. INVISIBLE rather
                // than GONE keeps the hidden card's space in the layout.
                if (week > 1) {
                    val adjWeek = week - 1
                    primaryView.visibility = View.VISIBLE
                    navigation.primaryText.text = navigation.primaryText.resources.getString(R.string.str_text_week_number, adjWeek)
                    // The previous-week image comes from the section head and the next-week image
                    // from the body; with no matching item, the loader gets a null url together
                    // with the key.
                    val item = if (headSection != null) findSectionItem(headSection, imageKey) else null
                    navigation.loadImage(adjWeek, navigation.primaryImage, item?.imageUrl, imageKey)
                } else {
                    primaryView.visibility = View.INVISIBLE
                }
                val bodySection = section?.body
                val secondaryView = navigation.secondaryView
                if (week < 42) {
                    val adjWeek = week + 1
                    secondaryView.visibility = View.VISIBLE
                    navigation.secondaryText.text = navigation.secondaryText.resources.getString(R.string.str_text_week_number, adjWeek)
                    val item = if (bodySection != null) findSectionItem(bodySection, imageKey) else null
                    navigation.loadImage(adjWeek, navigation.secondaryImage, item?.imageUrl, imageKey)
                } else {
                    secondaryView.visibility = View.INVISIBLE
                }
            }
            VIEW_TYPE_RECENTLY_VIEWED -> {
                val rv = holder as RecentlyViewedViewHolder
                rv.setItems(recentlyViewed)
            }
            VIEW_TYPE_REPORT_BIRTH -> {
                val gender = holder as GenderViewHolder
                // userProfile must be non-null here.
                val genderVal: String = userProfile!!.stage
                gender.gender = genderVal
                val female = gender.femaleButton
                val male = gender.maleButton
                // Only the exact values "f" and "m" count as a chosen gender; any other value
                // shows the choose-gender text with both buttons.
                if (genderVal != "f" && genderVal != "m") {
                    male.setAllCaps(true)
                    male.setText(R.string.str_buttons_choose_baby_gender)
                    female.visibility = View.VISIBLE
                } else {
                    female.visibility = View.GONE
                    male.setAllCaps(false)
                    male.setText(R.string.str_buttons_change_my_sex)
                }
            }
            VIEW_TYPE_DAILY_TIP -> {
                val tip = holder as DailyTipViewHolder
                tip.bind(tipDate, dailyTips)
            }
            VIEW_TYPE_SURVEY -> {
                val survey = holder as SurveyViewHolder
                val surveyId = weekDate
                val state = surveyState
                val data = surveyData
                val cfg = surveyConfig
                val savedState = selectionState.extras
                // The question UI is rebuilt only when the id or any of the three survey objects
                // changed. The objects are compared by identity, so an equal but new object still
                // triggers a rebuild.
                if (survey.surveyId != surveyId || survey.survey !== state || survey.surveyResult !== data || survey.surveyAnswer !== cfg) {
                    survey.surveyId = surveyId
                    survey.survey = state
                    survey.surveyResult = data
                    survey.surveyAnswer = cfg
                    survey.savedState = savedState
                    // Both surveyData and surveyState must be non-null once this row exists;
                    // rebuildItems adds the row only when surveyData is set and reads
                    // surveyState's id there as well.
                    val pollText = data!!.text
                    // pollId is the sanitized question text, or an empty string when there is no
                    // text or sanitizing returns null.
                    survey.pollId = if (pollText != null) TrackingHelper.sanitizeEventName(pollText.toString()) ?: "" else ""
                    survey.pollTracker = SurveyViewEvent(surveyId, state!!.id)
                    // The previous question UI is reset before it is replaced.
                    survey.surveyOptions?.reset()
                    // Survey type 1 gets one animation, and every other type gets the other.
                    if (state.type == 1) {
                        survey.animationView.setAnimation(R.raw.lottie2)
                    } else {
                        survey.animationView.setAnimation(R.raw.lottie1)
                    }
                    val prevQ = AbstractEncoder.createSurveyFragment(0)
                    survey.surveyOptions = prevQ
                    prevQ.attach(survey.layout)
                    // Saved answers from selectionState.extras are applied only when that holder
                    // is not empty.
                    if (!savedState.isEmpty) {
                        prevQ.savedState = savedState
                    }
                    val callback = survey.callback
                    callback?.also {
                        prevQ.setDelegate(callback)
                    }
                    if (prevQ is QuestionUiBuilder) {
                        (prevQ as QuestionUiBuilder2).survey = state
                    }
                    prevQ.question = data
                    prevQ.answers = cfg
                    // refresh runs last, after the delegate, question and answers are all set.
                    prevQ.refresh()
                }
            }
            VIEW_TYPE_PROMO_MODULE -> {
                val promo = holder as VideoCarouselViewHolder
                promo.bind(promoModule)
            }
            VIEW_TYPE_BANNER_AD -> {
                // The banner request is the ValueItem payload at this position, so items must be
                // the list this position was laid out from.
                val request = (items!![position] as ValueItem).payload as BannerAdRequest
                (holder as BannerNativeDesignAdsViewHolder).bindView(request, bannerStatePool)
            }
            VIEW_TYPE_JOURNAL_PROMO -> {
                val promo = holder as JournalPromoViewHolder
                promo.bind(journalCount, journalTools)
            }
            VIEW_TYPE_TWIN_COMMUNITY -> {
                val community = holder as CommunityModuleViewHolder
                community.bindData(twinCommunity, twinCommunityState)
            }
            VIEW_TYPE_TWIN_CONTENT -> {
                val feed = holder as FeedListHolder
                feed.bindFeed(twinContentTitle, null, twinContent)
            }
            VIEW_TYPE_RECAP_BANNER -> {
                val banner = recapBanner
                // With no recap banner, the holder keeps whatever it showed before.
                if (banner != null) {
                    val recapHolder = holder as RecapBannerHolder
                    recapHolder.item = banner
                    val titleView = recapHolder.titleView
                    val recapWeek = banner.week
                    val title = titleView.context.getString(R.string.str_view_your_week_recap_banner, recapWeek)
                    // The tracking id is the fixed prefix plus the week, so week 12 gives
                    // recap_banner12; extra carries the sanitized title.
                    recapHolder.trackingId = "recap_banner" + recapWeek
                    recapHolder.extra = TrackingHelper.sanitizeEventName(title)
                    titleView.text = title
                }
            }
            else -> {
                // Native ad rows: the ad entry travels in the row, and nativeAdStrategy decides
                // how it is drawn.
                if (NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    val item = items!![position] as ValueItem
                    val entry = item.payload as AbstractAdEntry<*>
                    val adHolder = holder as NativeAdViewHolder
                    adHolder.bindView(entry, nativeAdStrategy)
                } else {
                    throw IllegalStateException("Unsupported viewType: " + holder.itemViewType)
                }
            }
        }
        // Runs after every branch. Expandable holders take their flag from selectionState by view
        // type, and the margin is applied before the expanded state.
        if (holder is Expandable) {
            val expand = selectionState.getFlag(holder.itemViewType)
            expandListener.applyMargin(holder, expand)
            holder.setExpanded(expand)
        }
    }

    /**
     * Partial bind. Only the tracker card and the video carousel read payloads here; every other
     * type goes to the base class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        val viewType = holder.itemViewType
        if (viewType != VIEW_TYPE_TRACKER_CARD) {
            if (viewType != VIEW_TYPE_VIDEO_CAROUSEL) {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
        } else if (expanded || payloads.contains(49374)) {
            // When expanded is set or payload 49374 is present, the tracker is rebound in full and
            // expanded is cleared, so the next full bind goes through bind again.
            val tracker = holder as TrackerCardHolder
            tracker.rebind(week, cycleDay, symptomsInfo, bottomNav, defaultTracking, userProfile)
            expanded = false
            return
        }
        // The tracker card also reaches this sort-order payload check.
        if (payloads.contains(114910)) {
            // Payload 114910 refreshes only the carousel's sort order from videoCarouselData;
            // without it, the base class handles the bind.
            val carousel = holder as VideoCarouselHolder
            carousel.setSortOrder(videoCarouselData)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Rebuilds only when the new promo differs by equals; the promo row also needs currentWeek
     * equal to week to appear.
     */
    fun updatePromoModule(value: ArticleWidgetGroup?) {
        if (!Objects.equals(promoModule, value)) {
            promoModule = value
            rebuildItems()
        }
    }

    fun setSurveyState(surveyId: Long, surveyState: Survey?, surveyData: SurveyQuestion?, surveyConfig: SurveyAnswers?) {
        // The id is compared by value and the three objects by identity; any difference stores all
        // four and rebuilds.
        if (weekDate != surveyId || this.surveyState !== surveyState || this.surveyData !== surveyData || this.surveyConfig !== surveyConfig) {
            weekDate = surveyId
            this.surveyState = surveyState
            this.surveyData = surveyData
            this.surveyConfig = surveyConfig
            rebuildItems()
        }
    }

    /**
     * Builds the row list from moduleNames in order; empty or unknown names are logged and
     * skipped. modulesInGroup counts only modules that added a row. Once it reaches
     * moduleStarts[startIndex], an ad search runs before the next module is added. Example:
     * moduleStarts [2, 3] with every module present puts an ad after the second module and another
     * after three more.
     */
    fun rebuildItems() {
        if (rebuildEnabled) {
            // Kept so the base class can diff it against the new list.
            val oldItems: List<Any?> = items ?: Collections.emptyList()
            val newItems = ArrayList<Any?>()
            val starts = moduleStarts
            // Highest slot index; ad searches never look past it.
            val lastSlot = starts.size - 1
            val names = moduleNames
            var modulesInGroup = 0
            var slotIndex = 0
            var startIndex = 0
            for (name in names) {
                // Empty names are logged and do not count toward the ad spacing.
                if (TextUtils.isEmpty(name)) {
                    CrashLog.logError("PregnancyModeModule", "Empty module in: " + Arrays.toString(names))
                } else {
                    // After the configured number of modules, place the next ad slot.
                    if (startIndex < starts.size && modulesInGroup == starts[startIndex]) {
                        // startIndex moves on to the next count. The search from slotIndex takes
                        // the first filled slot, and the next search starts after it. If no slot
                        // is filled, the result is lastSlot, so slotIndex passes the end and later
                        // searches add nothing. A count of 0 at the front puts an ad before the
                        // first module.
                        startIndex++
                        slotIndex = insertAdsUpTo(newItems, slotIndex, lastSlot) + 1
                        // The count restarts after each ad position, whether or not an ad row was
                        // added.
                        modulesInGroup = 0
                    }
                    // Row count before this module; compared afterwards to tell whether the module
                    // added anything.
                    val size = newItems.size
                    when (name) {
                        "Timeline" -> {
                            // Each PositionItem's second argument is Objects.hash over the values
                            // that row's bind reads, so a change in any of them gives a different
                            // value.
                            newItems.add(PositionItem(VIEW_TYPE_WEEK_TO_GO, Objects.hash(cycleDay, week).toLong(), null))
                        }
                        "Circles" -> {
                            val hash = Objects.hash(symptomsInfo, cycleDay, bottomNav, expanded, defaultTracking, userProfile)
                            newItems.add(PositionItem(VIEW_TYPE_TRACKER_CARD, hash.toLong(), null))
                        }
                        "Survey" -> {
                            if (surveyData != null) {
                                // surveyState must be non-null whenever surveyData is set, since
                                // its id is read here.
                                val hash = Objects.hash(weekDate, surveyState!!.id, surveyData, surveyConfig)
                                newItems.add(PositionItem(VIEW_TYPE_SURVEY, hash.toLong(), null))
                            }
                        }
                        "Moods_module" -> b_2.u(VIEW_TYPE_MOOD_TRACKER, null, 19L, newItems)
                        "Tests_and_screenings" -> {
                            if (!testItems.isEmpty()) {
                                newItems.add(PositionItem(VIEW_TYPE_TESTS_SCREENINGS, Objects.hash(testItems).toLong(), null))
                            }
                        }
                        "Twin_content_feed" -> {
                            if (!twinContent.isEmpty()) {
                                newItems.add(PositionItem(VIEW_TYPE_TWIN_CONTENT, Objects.hash(twinContent).toLong(), null))
                            }
                        }
                        "Pregnancy_recap" -> {
                            val banner = recapBanner
                            // The recap row appears only when the banner's week equals
                            // currentWeek.
                            if (banner != null && banner.week == currentWeek) {
                                newItems.add(PositionItem(VIEW_TYPE_RECAP_BANNER, Objects.hash(banner).toLong(), null))
                            }
                        }
                        "Resources" -> {
                            // Always added; its bind then requires resourceType to be 1, 2 or 3.
                            newItems.add(PositionItem(VIEW_TYPE_RESOURCES, Objects.hash(resourceType).toLong(), null))
                        }
                        "Bottom_navigation" -> {
                            val hash = Objects.hash(bottomNav, week, userProfile)
                            newItems.add(PositionItem(VIEW_TYPE_WEEK_NAVIGATION, hash.toLong(), null))
                        }
                        "My_journal_tools" -> {
                            val hash = Objects.hash(journalCount, journalTools)
                            newItems.add(PositionItem(VIEW_TYPE_JOURNAL_PROMO, hash.toLong(), null))
                        }
                        "Promo_module" -> {
                            val promo = promoModule
                            // Needs a promo, and the shown week must equal currentWeek.
                            if (promo != null && currentWeek == week) {
                                newItems.add(PositionItem(VIEW_TYPE_PROMO_MODULE, Objects.hash(promo).toLong(), null))
                            }
                        }
                        "Daily_tip" -> {
                            val tips = dailyTips
                            if (tips != null && !tips.isEmpty()) {
                                newItems.add(PositionItem(VIEW_TYPE_DAILY_TIP, Objects.hash(dailyTips).toLong(), null))
                            }
                        }
                        "Recommended_products" -> {
                            b_2.u(VIEW_TYPE_PLACEHOLDER, null, 0L, newItems)
                            val list = recommendedList
                            // The commerce row needs alternate banners or a non-empty product
                            // list; primary banners alone do not add it. Arrays in this hash are
                            // hashed by identity, so a new array with the same ads changes the
                            // value, while filling the same array in place does not.
                            if (recommendedBannersAlt != null || (list != null && !list.isEmpty())) {
                                val hash = Objects.hash(
                                    recommendedBanners,
                                    recommendedBannersAlt,
                                    recommendedItems,
                                    recommendedList,
                                    recommendedItemsAlt,
                                    promoFlag,
                                    weekDate
                                )
                                newItems.add(PositionItem(VIEW_TYPE_ACTIVITIES_MODULE, hash.toLong(), null))
                            }
                        }
                        "Videos_carousel" -> {
                            val videos = videoItems
                            // A non-null but empty video list still adds the row.
                            if (videos != null) {
                                newItems.add(PositionItem(VIEW_TYPE_VIDEO_CAROUSEL, Objects.hash(videos).toLong(), null))
                            }
                        }
                        "Report_birth_promo" -> {
                            // The report-birth row appears from currentWeek 30 on.
                            if (currentWeek >= 30) {
                                newItems.add(PositionItem(VIEW_TYPE_REPORT_BIRTH, Objects.hash(userProfile).toLong(), null))
                            }
                        }
                        "Recently_viewed_carousel" -> {
                            if (!recentlyViewed.isEmpty()) {
                                newItems.add(PositionItem(VIEW_TYPE_RECENTLY_VIEWED, Objects.hash(recentlyViewed).toLong(), null))
                            }
                        }
                        "Daily_reads" -> {
                            if (!dailyReads.isEmpty()) {
                                newItems.add(PositionItem(VIEW_TYPE_DAILY_READS, Objects.hash(dailyReads).toLong(), null))
                            }
                        }
                        "Symptoms" -> {
                            val data = symptomsData
                            if (data != null) {
                                // symptomsMode is fixed at construction and picks the carousel (1)
                                // or the section list (any other value) for the same data; each
                                // hash includes the extra value its bind reads.
                                if (symptomsMode == 1) {
                                    newItems.add(PositionItem(VIEW_TYPE_ITEM_CAROUSEL, Objects.hash(data, week).toLong(), null))
                                } else {
                                    newItems.add(PositionItem(VIEW_TYPE_RECOMMENDED_ARTICLES, Objects.hash(data, journalCount).toLong(), null))
                                }
                            }
                        }
                        "Twin_community_discussions" -> {
                            val community = twinCommunity
                            if (community != null) {
                                val hash = Objects.hash(community, twinCommunityState)
                                newItems.add(PositionItem(VIEW_TYPE_TWIN_COMMUNITY, hash.toLong(), null))
                            }
                        }
                        else -> CrashLog.logError(
                            "PregnancyModeModule",
                            StringBuilder("Unsupported module [").append(name).append("] in: ").append(Arrays.toString(names)).toString()
                        )
                    }
                    // Modules that added nothing, for example because their data is missing, do
                    // not count toward the next ad.
                    if (size != newItems.size) {
                        modulesInGroup++
                    }
                }
            }
            // After the last module, an ad still goes in if the final group reached its count, so
            // an ad can end the list.
            if (startIndex < starts.size && modulesInGroup == starts[startIndex]) {
                insertAdsUpTo(newItems, slotIndex, lastSlot)
            }
            // Assigned before the lists are submitted, so getItemCount, getItemViewType and the ad
            // binds read the new rows from here on.
            items = newItems
            submitLists(oldItems, newItems)
        }
    }

    override fun getItemCount(): Int {
        val items = items ?: return 0
        return items.size
    }

    /**
     * Every row must be a ComparableItem; calling this before the first rebuild throws, since
     * items is still null.
     */
    override fun getItemViewType(position: Int): Int {
        return (items!![position] as ComparableItem).viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Pool setup for banner ads; 16 is the value of VIEW_TYPE_BANNER_AD.
        BannerAdsViewHolder.configureRecyclerViewPool(recyclerView.recycledViewPool, 16)
    }

    /**
     * Each view type gets its own holder class and layout. Almost all of them get
     * fragmentCallbacks, while the listeners passed vary by type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = layoutInflater
        return when (viewType) {
            VIEW_TYPE_TRACKER_CARD -> TrackerCardHolder(
                layoutInflater.inflate(R.layout.list_item_tracker_card, parent, false),
                imageLoader,
                adItemListener,
                itemCallback,
                clickHandler,
                trackingManager,
                fragmentCallbacks,
                parent
            )
            VIEW_TYPE_VIDEO_CAROUSEL -> VideoCarouselHolder(
                layoutInflater.inflate(R.layout.list_item_video_carousel, parent, false),
                R.string.str_title_videos_carousel,
                adItemListener,
                true,
                imageLoader,
                fragmentCallbacks
            )
            VIEW_TYPE_WEEK_TO_GO -> WeeksToGoViewHolder(
                layoutInflater.inflate(R.layout.list_item_weeks_to_go, parent, false),
                adItemListener,
                fragmentCallbacks
            )
            // Daily reads and twin content share the list layout and holder class; they differ
            // only in the ad placement passed here and in the title given at bind.
            VIEW_TYPE_DAILY_READS -> FeedListHolder(
                layoutInflater.inflate(R.layout.list_feed, parent, false),
                imageLoader,
                adItemListener,
                AdPlacement.PREGNANCY,
                fragmentCallbacks
            )
            VIEW_TYPE_TWIN_CONTENT -> FeedListHolder(
                layoutInflater.inflate(R.layout.list_feed, parent, false),
                imageLoader,
                adItemListener,
                AdPlacement.TWINS,
                fragmentCallbacks
            )
            VIEW_TYPE_RESOURCES -> ResourcePillsViewHolder(
                layoutInflater.inflate(R.layout.list_cm_resource_pills, parent, false),
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_RECOMMENDED_ARTICLES -> SectionAdapter(
                layoutInflater.inflate(R.layout.list_cm_section, parent, false),
                imageLoader,
                adItemListener,
                clickHandler,
                surveyCallbacks,
                ActivityEntryHolder(this, 0)
            )
            VIEW_TYPE_ITEM_CAROUSEL -> ItemCarouselViewHolder(
                layoutInflater.inflate(R.layout.list_item_carousel, parent, false),
                imageLoader,
                bottomNavCallbacks,
                fragmentCallbacks,
                trackingManager
            )
            // The placeholder is a bare 1x1 pixel view with no content.
            VIEW_TYPE_PLACEHOLDER -> {
                val view = View(context)
                view.layoutParams = ViewGroup.LayoutParams(1, 1)
                EmptyViewHolder(view)
            }
            VIEW_TYPE_TESTS_SCREENINGS -> TestsScreeningsViewHolder(
                layoutInflater.inflate(R.layout.list_feed, parent, false),
                imageLoader,
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_WEEK_NAVIGATION -> WeekNavigationHolder(
                layoutInflater.inflate(R.layout.list_item_week_navigation, parent, false),
                imageLoader,
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_RECENTLY_VIEWED -> RecentlyViewedViewHolder(
                layoutInflater.inflate(R.layout.list_item_recently_viewed_carousel, parent, false),
                imageLoader,
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_REPORT_BIRTH -> GenderViewHolder(
                layoutInflater.inflate(R.layout.list_item_report_birth, parent, false),
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_DAILY_TIP -> DailyTipViewHolder(
                layoutInflater.inflate(R.layout.list_item_daily_tip, parent, false),
                adItemListener,
                fragmentCallbacks
            )
            VIEW_TYPE_SURVEY -> SurveyViewHolder(
                layoutInflater.inflate(R.layout.list_item_survey, parent, false),
                adItemListener,
                clickHandler,
                fragmentCallbacks
            )
            VIEW_TYPE_PROMO_MODULE -> VideoCarouselViewHolder(
                layoutInflater.inflate(R.layout.list_item_promo_module, parent, false),
                imageLoader,
                adItemListener,
                clickHandler,
                fragmentCallbacks
            )
            VIEW_TYPE_BANNER_AD -> BannerNativeDesignAdsViewHolder(
                layoutInflater.inflate(2131624569, parent, false),
                clickHandler
            )
            // adItemListener is passed for two listener parameters.
            VIEW_TYPE_ACTIVITIES_MODULE -> CommerceTabsViewHolder(
                layoutInflater.inflate(R.layout.list_item_commerce_tabs, parent, false),
                abTestManager,
                adItemListener,
                adItemListener,
                moodCallbacks,
                imageLoader,
                handler,
                trackingManager,
                fragmentCallbacks
            )
            VIEW_TYPE_MOOD_TRACKER -> MoodTrackerViewHolder(
                layoutInflater.inflate(R.layout.list_item_mood_tracker, parent, false),
                articleCallbacks,
                fragmentCallbacks
            )
            VIEW_TYPE_JOURNAL_PROMO -> JournalPromoViewHolder(
                layoutInflater.inflate(R.layout.list_item_journal_promo, parent, false),
                journalCallbacks,
                fragmentCallbacks
            )
            VIEW_TYPE_TWIN_COMMUNITY -> CommunityModuleViewHolder(
                layoutInflater.inflate(R.layout.list_item_community_module, parent, false),
                imageLoader,
                adItemListener,
                hospitalCallbacks,
                fragmentCallbacks
            )
            VIEW_TYPE_RECAP_BANNER -> RecapBannerHolder(
                layoutInflater.inflate(R.layout.list_item_recap_banner, parent, false),
                recapCallbacks,
                fragmentCallbacks
            )
            else -> {
                // Any other view type must be a native ad type known to NativeAdFactory, or
                // creation throws.
                if (!NativeAdFactory.isNativeAdViewType(viewType)) {
                    throw IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported viewType: "))
                }
                val holder = NativeAdFactory.createNativeAdViewHolder(layoutInflater, viewType, parent)
                // Closing the ad is reported to adItemListener, and the 2dp top margin is set once
                // here rather than at each bind.
                holder.setOnCloseListener(adItemListener)
                applyTopMargin(holder)
                holder
            }
        }
    }

    /**
     * Recyclable holders release their state even when RecyclerView cannot recycle them; the base
     * class's answer is returned unchanged.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        if (holder is Recyclable) {
            holder.recycle()
        }
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach are passed to holders that implement AttachListener, after the base
        // call.
        if (holder is AttachListener) {
            holder.onAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            holder.onDetached()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Recyclable holders release their state whenever RecyclerView recycles them.
        if (holder is Recyclable) {
            holder.recycle()
        }
    }

    // Adds the first filled ad slot between startIdx and desiredPlace and returns its index.
    fun insertAdsUpTo(lst: ArrayList<Any?>, startIdx: Int, desiredPlace: Int): Int {
        val adSlots = adSlotsHolder
        var place = desiredPlace
        // desiredPlace is clamped to the last slot index, so callers may pass any upper bound.
        if (desiredPlace > adSlots.size - 1) {
            place = adSlots.size - 1
        }
        // The scan stops at the first non-null slot between startIdx and the clamped place, and
        // that slot's index is returned whatever it holds. Example: slots [null, banner, null]
        // with startIdx 0 add the banner row and return 1.
        var idx = startIdx
        while (idx <= place) {
            val adSlot = adSlots[idx]
            if (adSlot != null) {
                // A LOCK slot adds no row but is still returned, so it uses up this ad position.
                if (adSlot !== LOCK) {
                    if (adSlot is AbstractAdEntry<*>) {
                        val adItem = adSlot
                        val adStrategy = nativeAdStrategy
                        // The row's view type comes from NativeAdFactory, using the strategy's
                        // layout type and whether a cover image should show.
                        val isCoverImage = AdUtils.shouldDisplayCoverImage(adStrategy, adItem)
                        val span = NativeAdFactory.getViewType(adItem, adStrategy.getLayoutType(), isCoverImage)
                        lst.add(ValueItem(adItem, span))
                        return idx
                    }
                    // Values that are neither an ad entry nor a banner request add nothing but
                    // still end the scan.
                    if (adSlot is BannerAdRequest) {
                        lst.add(ValueItem(adSlot, VIEW_TYPE_BANNER_AD))
                    }
                }
                return idx
            }
            idx++
        }
        // With no filled slot, the clamped end is returned, so the caller's next start lies past
        // every slot.
        return place
    }

    /**
     * Keeps at most two entries after sorting with itemComparator, and rebuilds only when the kept
     * list differs from the current one by equals. Example: five entries are sorted and the first
     * two are kept; the same two arriving again cause no rebuild.
     */
    fun setTwinContent(newContent: ArrayList<ContentEntry>) {
        val limited = newContent.size > 2
        // Works on a copy, so the caller's list is neither sorted nor cut.
        val lst = ArrayList(newContent)
        Collections.sort(lst, itemComparator)
        if (limited) {
            lst.subList(2, lst.size).clear()
        }
        // twinContent is a val, so its contents are replaced rather than the list itself.
        if (twinContent != lst) {
            twinContent.clear()
            twinContent.addAll(lst)
            rebuildItems()
        }
    }

    /** The item of a baby-size section for the profile's size type (its category), or null. */
    private fun findSectionItem(section: Section, sizeType: String?): Item? {
        // Returns the first match. TextUtils.equals treats two nulls as equal, so a null size type
        // matches an item with a null category.
        for (item in section.items) {
            if (TextUtils.equals(item.category, sizeType)) {
                return item
            }
        }
        return null
    }

    /**
     * Linear scan over the current rows: returns the first position with this view type, or -1
     * when there is none, which includes the time before the first rebuild.
     */
    fun findPositionOfViewType(viewType: Int): Int {
        val count = itemCount
        for (i in 0 until count) {
            if (viewType == getItemViewType(i)) {
                return i
            }
        }
        return -1
    }
}
