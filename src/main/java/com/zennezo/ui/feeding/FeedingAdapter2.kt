/*
 * Turns a paged cache of feeding activities into the rows of a sectioned RecyclerView and creates
 * and binds a holder for each integer row type. createHeaders builds the top of the list: rows
 * from createItems, then either today's day row or the notice block, then the first ad, then the
 * rows from createFooters. addItems maps each cached Activity2 to a day row, an optional gap range
 * row and an ActivityRow, and places one ad after the first day. The host sets the public fields
 * (notice binders, section, sponsor, pendingState, itemsPerDay) before calling refresh or
 * setSection. The build methods share one Calendar and the shownDates and headerDates lists.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import android.util.Pair
import feedstate.ActivityRow
import com.zennezo.feeding.datablocks.SnapshotsBlock
import app.feed.ui.AmountHolder
import app.feed.ui.CalendarDayViewHolder
import app.feed.ui.CalendarViewHolder
import app.feed.ui.ChipsHolder
import app.feed.ui.DateSnapshotViewHolder
import app.feed.ui.DetailSnapshotViewHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.FeedingCardViewHolder
import app.feed.ui.FeedingSummaryViewHolder
import app.feed.ui.FeedingSummaryViewHolder2
import app.feed.ui.FeedingTimesViewHolder
import app.feed.ui.FeedingTotalsViewHolder
import app.feed.ui.HorizontalListViewHolder
import app.feed.ui.JournalItemViewHolder
import app.feed.ui.MeasurementViewHolder2
import app.feed.ui.RangeHolder
import app.feed.ui.SnapshotViewHolder
import app.feed.ui.SummaryViewHolder
import app.feed.ui.TextHolder2
import app.feed.ui.TimeEventHolder
import app.feed.ui.TimeSnapshotViewHolder
import app.feed.ui.TimestampViewHolder
import app.feed.ui.BaseEventViewHolder
import app.adapter2.ComparableItem
import app.adapter2.PregnancyModeAdapter
import app.imageloader.ImageLoader
import app.consent2.MultiTypeHolder
import app.adapter2.AttachListener
import app.adapter2.Item
import app.adapter2.ObjectActionListener
import app.adapter2.PositionItem
import app.adapter2.SectionedAdapter
import app.adapter2.ValueItem
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.feed.model.FeedPageCache
import app.error.MappingUtils
import app.tracking4.Trackable
import content.articles.ArticleWidgetGroup
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Objects
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The callbacks go to almost every created holder, and their title is copied into the rows of
 * activity types 1 to 3. The fragment keys the banner state pool and goes to banner holders.
 * Whether adStrategy is null decides between banner and native ads. itemSettings reaches only the
 * dashboard card, and the image loader reaches only the horizontal section list.
 */
class FeedingAdapter2(
    context: Context,
    @JvmField val callbacks: TrackerView?,
    @JvmField val fragment: ItemCallback,
    @JvmField val adStrategy: NativeAdStrategy?,
    @JvmField val itemSettings: FlagsParcel,
    @JvmField val tracker: ImageLoader,
) : SectionedAdapter() {
    //--------------------------------------------------------------------------------------------->

    init {
        // Stable ids are turned off, so RecyclerView does not use item ids to keep holders across
        // data changes.
        setHasStableIds(false)
    }

    //--------------------------------------------------------------------------------------------->

    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This holds a start and end time in millis, both set to now at first. createItems casts both
     * ends to Long, so any pair assigned here must hold Long values.
     */
    @JvmField
    var dateRange: Pair<*, *> = System.currentTimeMillis().let { Pair(it, it) }

    /**
     * This is hashed with feedingState and layoutMode into the id of the type-9 dashboard row, so
     * changing any of the three gives that row a new id.
     */
    @JvmField
    var category = "Baby"

    /**
     * This is used only in the dashboard row id hash, together with category and feedingState.
     */
    @JvmField
    var layoutMode = 1

    /**
     * The snapshot shown in the dashboard card. Its snapshotType selects the holder set for all
     * four panels. When it is null the mode is 0, and every panel gets an EmptyViewHolder.
     */
    @JvmField
    var feedingState: SnapshotsBlock? = null

    /**
     * When true and the cache is empty or starts at page 1, createItems emits the notice,
     * date-range and dashboard rows. createHeaders then leaves out today's day row.
     */
    @JvmField
    var showNotice = false

    /**
     * The first ad payload. EMPTY_MARKER means no ad is placed. An AbstractAdEntry becomes a
     * native ad row and a BannerAdRequest becomes a type-12 row. Any other value, null included,
     * gets a position but adds nothing.
     */
    @JvmField
    var pendingState: Any? = null

    /**
     * Footers are built only when the cache has no pages or the last page number is at least this
     * value. For example, with 3 here and a last page of 2, no footers are added.
     */
    @JvmField
    var minPosition = 0

    // State pool for banner ads, used only when there is no native ad strategy
    @JvmField
    val adsStatePool: BannerAdsViewHolder.StatePool? =
        if (adStrategy == null) BannerAdsViewHolder.StatePool.getInstance(fragment) else null

    /**
     * This is the divisor that maps a cache index to a page position (index / itemsPerDay +
     * firstPage), so it must be nonzero before addItems or createHeaders runs. For example, with
     * 20 here, firstPage 1 and index 45, the position is 2 + 1 = 3.
     */
    @JvmField
    var itemsPerDay = 0

    @JvmField
    var bannerAdRequest: BannerAdRequest? = null

    /**
     * This is attached to each native ad holder when it is created, so a later change reaches only
     * holders created after it.
     */
    @JvmField
    var closeListener: OnNativeAdCloseListener? = null

    /**
     * When this is set, createFooters adds a type-11 chips row whose id is its hash.
     */
    @JvmField
    var sponsor: ArticleWidgetGroup? = null

    /**
     * The title and the items must both be non-null for the type-10 section footer to appear.
     */
    @JvmField
    var sectionTitle: String? = null

    /**
     * onBindViewHolder casts this to a list of FeedingItem. The type-10 id hashes the list's
     * contents together with the title and sectionExtra.
     */
    @JvmField
    var sectionItems: ArrayList<*>? = null

    /**
     * This is part of the type-10 row id hash and is handed to the section holder through
     * setGroup.
     */
    @JvmField
    var sectionExtra: DailyReadStatus? = null

    /**
     * This is given to the section list and chips holders only when they are created.
     */
    @JvmField
    var paywallOwner: Trackable? = null

    /**
     * Creating a type-13 or type-14 holder dereferences this with !!, so it must be set before
     * those rows are shown.
     */
    @JvmField
    var noticeBinder: ObjectActionListener? = null

    /**
     * This is passed with noticeBinder to the type-13 and type-14 holders and may be null.
     */
    @JvmField
    var noticeHost: ViewClickDispatcher? = null

    /**
     * Day starts added while rows are built, in list order. This list is cleared at the start of
     * addItems and createHeaders. In addItems its size minus the size of headerDates counts the
     * day rows added so far, and that count decides where the ad goes.
     */
    @JvmField
    val shownDates = ArrayList<Long>()

    /**
     * This grows in step with shownDates for every gap row. The subtraction in addItems therefore
     * ignores gap rows, and only the size of this list is read.
     */
    @JvmField
    val headerDates = ArrayList<Long>()

    /**
     * One Calendar shared by startOfDayMillis, isSameDay, countDaysBetween and the gap stepping.
     * Each use sets its time first, so any value taken from it must be read before the next use.
     */
    @JvmField
    val calendar: Calendar = Calendar.getInstance()

    /**
     * This sets the shared calendar to millis, lets CommonUtils truncate it to the start of that
     * day and returns the result. The calendar is left at that start of day.
     */
    fun startOfDayMillis(millis: Long): Long = calendar.run {
        timeInMillis = millis
        CommonUtils.setToStartOfDay(this)
        timeInMillis
    }

    /**
     * Type-14 rows cast this to a non-null ViewBinder while binding, so it must be set whenever
     * the notice is shown.
     */
    @JvmField
    var headerBinder: ViewBinder? = null

    /**
     * This is handed to every DateRangeViewHolder created.
     */
    @JvmField
    val networkHelper = f_2(6)

    @JvmField
    var dfpAd: DFPAdEntry? = null

    //--------------------------------------------------------------------------------------------->

    override fun createFooters(cache: FeedPageCache, position: Int): List<ComparableItem> {
        // Footers belong only at the end of the paged data: when the cache has no pages, or when
        // the last loaded page has reached minPosition.
        if (cache.pages.size == 0 || cache.lastPage.pageNumber >= minPosition) {
            val headers = ArrayList<ComparableItem>(2)
            // Because the id hashes the list contents, the title and sectionExtra, a change in any
            // of them makes the section row a new item.
            sectionItems?.let { items ->
                sectionTitle?.let { title ->
                    headers.add(PositionItem(10, Objects.hash(items, title, sectionExtra).toLong(), null))
                }
            }
            sponsor?.let {
                headers.add(PositionItem(11, Objects.hash(it).toLong(), null))
            }

            return headers
        }

        return emptyList()
    }

    /**
     * This hands the current cache back to the base class's setSelected so that headers, items and
     * footers are built again.
     */
    fun refresh() {
        setSelected(items)
    }

    fun setSection(title: String?, items: ArrayList<*>?) {
        // The items are compared by identity. Mutating the same list in place with an unchanged
        // title returns early without a refresh, so pass a new list to force one.
        if (sectionItems === items && sectionTitle == title) {
            return
        }
        sectionTitle = title
        sectionItems = items
        refresh()
    }

    override fun createItems(cache: FeedPageCache, position: Int): List<ComparableItem> {
        // The top rows belong only to a list that is empty or starts at page 1. Later pages get
        // none.
        if (cache.isEmpty() || cache.firstPageNumber == 1) {
            val list = ArrayList<ComparableItem>(2)

            if (showNotice) {
                // The notice row has the fixed id 14 and is bound by headerBinder.
                list.add(PositionItem(14, 14L, null))

                val timestamp = System.currentTimeMillis()

                // Each end of the range is compared with the current day. For example, a range
                // from yesterday to today gives the flags (false, true), which the type-15 holder
                // receives as its dates.
                val range = dateRange
                val ts = range.first as Long
                val ds = CommonUtils.isSameDay(calendar, ts, timestamp)
                val ds1 = CommonUtils.isSameDay(calendar, dateRange.second as Long, timestamp)

                val dates = Pair(ds, ds1)

                list.add(ListItemKey(15, range, dates, 1))

                // The dashboard row id changes whenever the snapshot, category or layoutMode
                // changes.
                val trackerId = Objects.hash(feedingState, category, layoutMode).toLong()

                list.add(PositionItem(9, trackerId, null))

                return list
            }

            b_2.u(13, null, 13L, list)

            return list
        }
        return emptyList()
    }

    //--------------------------------------------------------------------------------------------->

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every view type created in onCreateViewHolder has a branch here. Native ad types fall
        // through to the else branch, and any other type throws.
        when (holder.itemViewType) {
            // INVISIBLE rather than GONE keeps the row's space while it isn't the selected
            // position.
            1 -> holder.itemView.visibility =
                if (isSelectedPosition(position)) View.VISIBLE else View.INVISIBLE

            // Types 2 to 7 all read the Activity2 held in the row's value, which addItems stores
            // in an ActivityRow.
            2 -> (holder as RangeHolder).bind(getItemAt(position).value as Activity2)
            3 -> (holder as FeedingTotalsViewHolder).bind(getItemAt(position).value as Activity2)
            4 -> (holder as BaseEventViewHolder).bind(getItemAt(position).value as Activity2)
            5 -> (holder as TimeEventHolder).bind(getItemAt(position).value as Activity2)
            6 -> (holder as TimestampViewHolder).bind(getItemAt(position).value as Activity2)
            7 -> (holder as AmountHolder).bind(getItemAt(position).value as Activity2)

            // The dashboard card keeps four panel holders. For each panel, needsRebind compares
            // the current holder with the mode. If a change is needed, the old holder's view is
            // removed and a new holder's view is inserted at index 0 of that panel.
            9 -> {

                val dashboard = holder as FeedingCardViewHolder

                val data = feedingState

                var pumpingAdapter = dashboard.pumpingAdapter
                var bottleAdapter = dashboard.bottleAdapter
                var headerAdapter = dashboard.headerAdapter
                var diaperAdapter = dashboard.diaperAdapter

                // A null snapshot gives mode 0, and mode 0 reaches the else branches, so every
                // panel gets an EmptyViewHolder.
                val mode = data?.snapshotType ?: 0

                var needsNewHolder = FeedingCardViewHolder.needsRebind(pumpingAdapter, mode)

                // The card is made with the adapter's callbacks, which the history screen always sets.
                val listener = dashboard.listener!!
                val inflater = dashboard.inflater
                val leftPanel = dashboard.leftPanel

                if (needsNewHolder) {
                    pumpingAdapter?.let { leftPanel.removeView(it.itemView) }

                    // Create a new item view holder
                    when (mode) {
                        // Modes 1 to 3 each pick a different holder class and layout for this
                        // panel. Any other mode gets the empty layout.
                        1 -> {
                            pumpingAdapter = SnapshotViewHolder(
                                inflater.inflate(2131624550, leftPanel, false),
                                listener,
                                2
                            )
                        }
                        2 -> {
                            pumpingAdapter = FeedingSummaryViewHolder2(
                                inflater.inflate(2131624553, leftPanel, false),
                                listener
                            )
                        }
                        3 -> {
                            pumpingAdapter = SummaryViewHolder(
                                inflater.inflate(2131624550, leftPanel, false),
                                listener,
                                2
                            )
                        }
                        else -> {
                            pumpingAdapter = EmptyViewHolder(
                                inflater.inflate(2131624555, leftPanel, false)
                            )
                        }
                    }

                    dashboard.pumpingAdapter = pumpingAdapter
                    // Index 0 places the new holder's view before any other children already in
                    // the panel.
                    leftPanel.addView(pumpingAdapter!!.itemView, 0)
                }

                needsNewHolder = FeedingCardViewHolder.needsRebind(bottleAdapter, mode)

                val rightPanel = dashboard.rightPanel

                if (needsNewHolder) {

                    bottleAdapter?.let { rightPanel.removeView(it.itemView) }

                    // Create a new item view holder
                    when (mode) {
                        1 -> {
                            bottleAdapter = TimeSnapshotViewHolder(
                                inflater.inflate(2131624548, rightPanel, false),
                                listener
                            )
                        }
                        2 -> {
                            bottleAdapter = JournalItemViewHolder(
                                inflater.inflate(2131624549, rightPanel, false),
                                listener,
                                0
                            )
                        }
                        3 -> {
                            bottleAdapter = SnapshotViewHolder(
                                inflater.inflate(2131624547, rightPanel, false),
                                listener,
                                0
                            )
                        }
                        else -> {
                            bottleAdapter = EmptyViewHolder(
                                inflater.inflate(2131624555, rightPanel, false)
                            )
                        }
                    }

                    dashboard.bottleAdapter = bottleAdapter
                    rightPanel.addView(bottleAdapter!!.itemView, 0)
                }

                needsNewHolder = FeedingCardViewHolder.needsRebind(headerAdapter, mode)

                val topPanel = dashboard.topPanel

                if (needsNewHolder) {

                    headerAdapter?.let { topPanel.removeView(it.itemView) }

                    when (mode) {
                        1 -> {
                            headerAdapter = DateSnapshotViewHolder(
                                inflater.inflate(2131624545, topPanel, false),
                                listener
                            )
                        }
                        2 -> {
                            headerAdapter = FeedingSummaryViewHolder(
                                inflater.inflate(2131624546, topPanel, false),
                                listener
                            )
                        }
                        3 -> {
                            headerAdapter = JournalItemViewHolder(
                                inflater.inflate(2131624544, topPanel, false),
                                listener,
                                1
                            )
                        }
                        else -> {
                            headerAdapter = EmptyViewHolder(
                                inflater.inflate(2131624555, topPanel, false)
                            )
                        }
                    }

                    dashboard.headerAdapter = headerAdapter
                    topPanel.addView(headerAdapter!!.itemView, 0)
                }

                needsNewHolder = FeedingCardViewHolder.needsRebind(diaperAdapter, mode)

                val bottomPanel = dashboard.bottomPanel

                if (needsNewHolder) {
                    diaperAdapter?.let { bottomPanel.removeView(it.itemView) }
                    // Create a new item view holder
                    when (mode) {
                        1 -> {
                            // Today's sleep panel (last sleep, its duration, sleeps today): the
                            // sleep holder, which shows the today snapshot (type 1).
                            diaperAdapter = DetailSnapshotViewHolder(
                                inflater.inflate(2131624551, bottomPanel, false),
                                listener
                            )
                        }
                        2 -> {
                            diaperAdapter = FeedingTimesViewHolder(
                                inflater.inflate(2131624564, bottomPanel, false),
                                listener
                            )
                        }
                        3 -> {
                            diaperAdapter = SnapshotViewHolder(
                                inflater.inflate(2131624554, bottomPanel, false),
                                listener,
                                1
                            )
                        }
                        else -> {
                            diaperAdapter = EmptyViewHolder(
                                inflater.inflate(2131624555, bottomPanel, false)
                            )
                        }
                    }
                    dashboard.diaperAdapter = diaperAdapter
                    bottomPanel.addView(diaperAdapter!!.itemView, 0)
                }

                (pumpingAdapter as? MeasurementViewHolder2)?.bind(data)
                (bottleAdapter as? MeasurementViewHolder2)?.bind(data)
                (headerAdapter as? MeasurementViewHolder2)?.bind(data)
                (diaperAdapter as? MeasurementViewHolder2)?.bind(data)

                // Each flag is read from adapterState, with the card's current value as the
                // default, stored back on the card and applied to one icon and panel. Flag 0 pairs
                // expanded with leadIcon and the right panel, 1 pairs showNotes with trailIcon and
                // the top panel, 2 pairs showSummary with expandIcon and the bottom panel, and 3
                // pairs showPrevious with collapseIcon and the left panel.
                val state = dashboard.adapterState

                state.getFlag(0, dashboard.expanded)
                    .also { dashboard.expanded = it }
                    .run {
                        FeedingCardViewHolder.updateExpandState(dashboard.leadIcon, rightPanel, this)
                    }

                state.getFlag(1, dashboard.showNotes)
                    .also { dashboard.showNotes = it }
                    .run {
                        FeedingCardViewHolder.updateExpandState(dashboard.trailIcon, topPanel, this)
                    }

                state.getFlag(2, dashboard.showSummary)
                    .also { dashboard.showSummary = it }
                    .run {
                        FeedingCardViewHolder.updateExpandState(dashboard.expandIcon, bottomPanel, this)
                    }

                state.getFlag(3, dashboard.showPrevious)
                    .also { dashboard.showPrevious = it }
                    .run {
                        FeedingCardViewHolder.updateExpandState(dashboard.collapseIcon, leftPanel, this)
                    }
            }

            10 -> {
                val listHolder = holder as HorizontalListViewHolder
                // Type 10 is added only with section items (createFooters).
                @Suppress("UNCHECKED_CAST")
                listHolder.bindItems(sectionTitle, sectionItems as ArrayList<FeedingItem>)
                // sectionExtra is applied after the items and may be null.
                listHolder.setGroup(sectionExtra)
            }

            11 -> {
                (holder as ChipsHolder).bind(sponsor)
            }

            12 -> {
                // Banner rows hold their BannerAdRequest as the ValueItem payload, as addCoverAd
                // stores it.
                val request = (getItemAt(position) as ValueItem).payload as BannerAdRequest

                // Banner rows exist only without a native ad strategy, when the pool is made.
                (holder as BannerNativeDesignAdsViewHolder).bindView(request, adsStatePool!!)
            }

            // The text is a fixed string resource, so no per-row data is bound.
            13 -> (holder as CalendarViewHolder).textView.setText(2132018012)

            // Casting a null headerBinder to ViewBinder throws here, so set it before showing the
            // notice.
            14 -> (headerBinder as ViewBinder).bind(holder.itemView)

            15 -> {
                // Type-15 rows carry the two same-day flags as their dates, and their key is the
                // page position or 1 for the notice row.
                val entry = getItemAt(position) as ListItemKey
                (holder as DateRangeViewHolder).bindDates(
                    entry.dates as Pair<*, *>,
                    entry.key
                )
            }

            // Types 16 and 17 receive their text when they are created, so there is nothing to
            // bind.
            16, 17 -> Unit

            else -> {
                if (NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    // Native ad rows require adStrategy, which is dereferenced with !!.
                    val payload = (getItemAt(position) as ValueItem).payload as AbstractAdEntry<*>
                    (holder as NativeAdViewHolder).bindView(payload, adStrategy!!)
                } else {
                    throw IllegalStateException(
                        "Unsupported view type ${holder.itemViewType}, position $position"
                    )
                }
            }
        }
    }

    /**
     * Each view type maps to one holder class. Types 2 and 4 share a layout, as do 6 and 7, and as
     * do 16 and 17, which differ only in their text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val callbacks = this.callbacks

        return when (viewType) {
            // A type-1 row is an empty placeholder whose visibility onBindViewHolder sets.
            1 -> EmptyViewHolder(
                inflater.inflate(2131624118, parent, false)
            )

            2 -> {
                RangeHolder(
                    inflater.inflate(2131624542, parent, false),
                    callbacks
                ).apply {
                    // The icon is shown on every event holder this adapter creates (types 2 to 7).
                    showIcon = true
                }
            }

            3 -> {
                FeedingTotalsViewHolder(
                    inflater.inflate(2131624543, parent, false),
                    callbacks
                ).apply {
                    showIcon = true
                }
            }

            4 -> {
                BaseEventViewHolder(
                    inflater.inflate(2131624542, parent, false),
                    callbacks
                ).apply {
                    showIcon = true
                }
            }

            5 -> {
                TimeEventHolder(
                    inflater.inflate(2131624541, parent, false),
                    callbacks
                ).apply {
                    showIcon = true
                }
            }

            6 -> {
                TimestampViewHolder(
                    inflater.inflate(2131624558, parent, false),
                    callbacks
                ).apply {
                    showIcon = true
                }
            }

            7 -> {
                AmountHolder(
                    inflater.inflate(2131624558, parent, false),
                    callbacks
                ).apply {
                    showIcon = true
                }
            }

            9 -> {
                // The card also receives the inflater, because onBindViewHolder inflates its panel
                // holders through the card's inflater.
                FeedingCardViewHolder(
                    inflater.inflate(2131624556, parent, false),
                    callbacks, inflater, itemSettings
                )
            }

            10 -> {
                HorizontalListViewHolder(
                    inflater.inflate(2131624664, parent, false),
                    callbacks,
                    tracker,
                    paywallOwner
                )
            }

            11 -> {
                ChipsHolder(
                    inflater.inflate(2131624662, parent, false),
                    callbacks,
                    paywallOwner
                )
            }

            12 -> {
                BannerNativeDesignAdsViewHolder(
                    inflater.inflate(2131624569, parent, false),
                    fragment
                )
            }

            13 -> CalendarViewHolder(
                inflater.inflate(2131624661, parent, false),
                noticeBinder!!, noticeHost
            )

            14 -> CalendarDayViewHolder(
                inflater.inflate(2131624660, parent, false),
                noticeBinder!!, noticeHost
            )

            15 -> {
                // Every date-range holder receives the same networkHelper instance.
                DateRangeViewHolder(
                    inflater.inflate(2131624659, parent, false),
                    networkHelper
                )
            }

            16 -> {
                TextHolder2(
                    inflater.inflate(2131624657, parent, false),
                    android.R.id.text1
                ).apply {
                    // Type 17 uses the same layout and view id with a different string.
                    setTextResource(2132017939)
                }
            }

            17 -> {
                TextHolder2(
                    inflater.inflate(2131624657, parent, false),
                    android.R.id.text1
                ).apply {
                    setTextResource(2132017940)
                }
            }

            else -> {
                // Native ad holders come from NativeAdFactory, get the current closeListener and
                // have a top margin applied before they are returned.
                if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    val view = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent)
                    view.setOnCloseListener(closeListener)
                    PregnancyModeAdapter.applyTopMargin(view)
                    view
                } else {
                    throw IllegalStateException(
                        MappingUtils.concatIntAndString(viewType, "Unsupported view type ")
                    )
                }
            }
        }
    }

    /**
     * Any Recyclable holder is released before the default answer is returned. For
     * RecyclerView.Adapter that default is false, so the view is not reused.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        (holder as? Recyclable)?.recycle()
        return super.onFailedToRecycleView(holder)
    }

    /**
     * Attach and detach are forwarded to holders that implement AttachListener, after the base
     * class has run.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? AttachListener)?.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? AttachListener)?.onDetached()
    }

    /**
     * A recycled holder that implements Recyclable releases its state after the base class has
     * handled the recycle.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? Recyclable)?.recycle()
    }

    /**
     * This inserts one ad row at position, which must lie between 0 and list.size. A native entry
     * requires adStrategy, and its view type depends on the layout type and on whether a cover
     * image is shown. A banner request becomes type 12. Any other payload adds nothing.
     */
    fun addCoverAd(position: Int, payload: Any?, list: ArrayList<ComparableItem>) {
        val item = when (payload) {

            is AbstractAdEntry<*> -> {
                val strategy = adStrategy
                val hasCover = AdUtils.shouldDisplayCoverImage(strategy!!, payload)
                val viewType =
                    NativeAdFactory.getViewType(payload, strategy!!.layoutType, hasCover)

                ValueItem(payload, viewType)
            }

            is BannerAdRequest -> {
                ValueItem(payload, 12)
            }

            else -> null
        }

        if (item != null) {
            list.add(position, item)
        }
    }

    //--------------------------------------------------------------------------------------------->

    override fun createItem(parcelable: Parcelable): ComparableItem {
        // A non-Activity2 argument fails at the cast. Every other call throws, because rows are
        // built in addItems instead.
        parcelable as Activity2
        throw UnsupportedOperationException()
    }

    /**
     * Activities are walked in cache order. Each new day adds an optional gap range row and a day
     * row, and every activity of that day follows as an ActivityRow. Afterwards at most one ad is
     * inserted.
     */
    override fun addItems(cache: FeedPageCache, count: Int, list: ArrayList<ComparableItem>) {
        // Reset already shown dates
        shownDates.clear()

        // Reset already shown headers
        headerDates.clear()

        val firstPage = cache.firstPageNumber
        val adEntry = pendingState

        // The ad is placed only when the cache starts at page 1 and pendingState isn't the marker.
        // Identity comparison means only the exact marker instance disables it.
        val addAd = adEntry !== EMPTY_MARKER && firstPage == 1

        val today = startOfDayMillis(System.currentTimeMillis())

        // A value of -1 means no ad position has been chosen yet.
        var position = -1

        // This sentinel marks that no day has been emitted yet, which gives the first day its own
        // rules below.
        var lastDate: Long = Long.MIN_VALUE

        for (i in 0 until count) {

            val payload = (cache.getItemAt(i) as Activity2)

            // Activity types map to the view type of the holder that binds their class, and only
            // types 1 to 3 carry the title: 1 breast (RangeHolder), 2 bottle (AmountHolder), 3
            // pumping (FeedingTotalsViewHolder), 4 BreastFeedingEvent (TimeEventHolder), 5 and 7
            // durations (TimestampViewHolder), 6 and 8 other entries (BaseEventViewHolder).
            // Unknown types are skipped and never start a new day.
            val row = when (payload.activityType) {
                1 -> ActivityRow(payload, 2, callbacks?.title)
                2 -> ActivityRow(payload, 7, callbacks?.title)
                3 -> ActivityRow(payload, 3, callbacks?.title)
                4 -> ActivityRow(payload, 5, null)
                5, 7 -> ActivityRow(payload, 6, null)
                6, 8 -> ActivityRow(payload, 4, null)
                else -> null
            }

            if (row != null) {
                // Activities are grouped by the start of the day of their start time.
                val itemDate = startOfDayMillis(payload.startTime)

                // A new day starts
                if (lastDate != itemDate) {

                    // Set position if add ad
                    if (addAd && shownDates.size - headerDates.size == 1) {
                        // When exactly one day row exists (gap rows don't change the difference),
                        // the ad goes here. That is after the first day's rows and before the
                        // second day's gap and day rows. After this point the difference is 2, so
                        // the position is set only once.
                        position = list.size
                    }

                    // Get pagination parent item position
                    val itemPosition = i / itemsPerDay + firstPage

                    // For the first day the gap is measured from today with a threshold of 1, so a
                    // first day other than today gets a range row. Later days use a threshold of
                    // 2, so consecutive days produce no range row.
                    val hasLastEntry = lastDate != Long.MIN_VALUE

                    // Minimal day distance that makes a gap
                    val lastEntryType: Int

                    if (!hasLastEntry) {
                        lastEntryType = 1
                        lastDate = today
                    } else {
                        lastEntryType = 2
                    }

                    // Calculate days between dates
                    val diffDays = CommonUtils.countDaysBetween(calendar, lastDate, itemDate)

                    // Get iterator offset
                    val iteratorDirection = if (lastDate >= itemDate) -1 else 1

                    // Add a header to indicate a gap
                    if (abs(diffDays) >= lastEntryType) {

                        // For later days the range starts one day past the previous day. On the
                        // first day it starts at today itself.
                        if (hasLastEntry) {
                            calendar.timeInMillis = lastDate
                            calendar.add(Calendar.DAY_OF_YEAR, iteratorDirection)
                            lastDate = calendar.timeInMillis
                        }

                        // The range ends one day before the item's day, on the side facing
                        // lastDate. For example, with a previous day D and an item on D-3, the
                        // direction is -1 and the range is (D-2, D-1). For a first item on
                        // today-3, the range is (today-2, today).
                        calendar.timeInMillis = itemDate
                        calendar.add(
                            Calendar.DAY_OF_YEAR, iteratorDirection * -1
                        )

                        val end = calendar.timeInMillis

                        shownDates.add(lastDate)

                        val min = min(lastDate, end)
                        val max = max(lastDate, end)

                        val dates = Pair(min, max)

                        // These flags tell the type-15 holder whether either end of the range is
                        // today.
                        val isFromToday = min == today
                        val isEndingToday = max == today

                        val ds = Pair(isFromToday, isEndingToday)

                        // The range row carries the page position, and headerDates grows with
                        // shownDates, so the ad count ignores this row.
                        list.add(ListItemKey(15, dates, ds, itemPosition))

                        headerDates.add(lastDate)

                        b_2.u(17, null, min, list)
                    }

                    shownDates.add(itemDate)

                    // Feed to list
                    val isToday = itemDate == today

                    // The day row is flagged when the day is today, and it carries the page
                    // position.
                    list.add(ListItemKey(itemDate, isToday, itemPosition))

                    // Update last item date
                    lastDate = itemDate
                }

                list.add(row)

            }
        }

        // With one day or none, no position was chosen, so the ad goes at the end of the list.
        if (addAd && position == -1) {
            position = list.size
        }

        if (position != -1) {
            addCoverAd(position, adEntry, list)
        }

    }

    /**
     * The order is the first-page items, then today's day row (only without the notice), then the
     * first ad, then the footers. shownDates is reset here, and addItems resets it again.
     */
    override fun createHeaders(): List<ComparableItem> {
        // Reset already shown dates
        shownDates.clear()

        // The pagination cache items
        val cache = items
        // The regular list items
        val items = createItems(cache, 0)
        // The footers
        val footers = createFooters(cache, 0)

        // The final list size
        val total = footers.size + items.size + 3
        // Headers list
        val headers = ArrayList<ComparableItem>(total)

        // Regular items go first
        headers.addAll(items)

        // Add today's date header
        if (!showNotice) {
            val todayTimeMillis = startOfDayMillis(System.currentTimeMillis())

            // Mark today as shown
            shownDates.add(todayTimeMillis)

            // Integer division gives 0 for any itemsPerDay above 1 and 1 when it is 1. For
            // example, 20 gives 0.
            val itemPosition = 1 / itemsPerDay

            headers.add(ListItemKey(todayTimeMillis, true, itemPosition))

            b_2.u(16, null, 0L, headers)
        }

        // Insert first ad
        pendingState.let { adEntry ->
            if (adEntry !== EMPTY_MARKER) {
                // The ad goes after the notice or today rows and before any footers. Unlike
                // addItems, this doesn't check the page number.
                val position = headers.size
                addCoverAd(position, adEntry, headers)
            }
        }

        // Footers go last
        headers.addAll(footers)

        return headers
    }

    companion object {
        /**
         * This is an identity sentinel for pendingState. Only this exact object means no ad, so
         * null or any other value still goes to addCoverAd.
         */
        @JvmField
        val EMPTY_MARKER = Any()
    }
}
