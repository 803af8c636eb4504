package com.zennezo.ui.feeding

import analytics.AnalyticsParams
import analytics.PageInfo
import actions.HistoryActionHandler
import android.accounts.Account
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.util.ObjectsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdSize
import com.zennezo.abtest.AbTesting
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.content.DailyReadContract
import com.zennezo.content.FeedingContract
import com.zennezo.content.commands.MarkDailyReadCommand
import com.zennezo.feeding.Event
import com.zennezo.feeding.SwipeButtonsHelper
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.LifecycleListeners
import com.zennezo.ui.fragment.LifecycleObservable
import com.zennezo.ui.fragment.PaginationController
import com.zennezo.ui.fragment.dialogs.DialogResultListener
import com.zennezo.ui.fragment.dialogs.DialogType
import com.zennezo.ui.fragment.discussion.PagePosition
import com.zennezo.ui.fragment.j1
import com.zennezo.utils.AgePeriod
import com.zennezo.utils.AndroidUtils
import com.zennezo.utils.ChromeCustomTabs
import com.zennezo.utils.Disposable
import com.zennezo.utils.LinkIntentBuilder
import com.zennezo.utils.ListenerSet
import com.zennezo.utils.LoaderResult
import com.zennezo.utils.ParcelableUtils
import com.qualalia.view.R

import data.Feed
import data.Page
import decoration.CardDecoration
import defaults.ChildNames
import extras.Extras
import loaders.DailyReadLoader
import loaders.WidgetLoader
import model.Child
import model.ContentTarget
import model.DailyReadEntry
import model.TrackerNativeAd
import observers.ThrottledContentObserver
import paging.PagedLoaderCallbacks
import record.FeedingRecord
import tracking.SaveActivityCommand
import views.HistoryViewHandler
import widget.Widget

import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Fragment which displaying Feeding History.
 */
class FeedingHistoryTimelineFragment :
    FeedingTrackerFragment2(),
    j1.ListenerProvider,
    BackToTopProvider.Listener,
    FragmentMessageHandler.Callback,
    FeedingTooltips.Host,
    DialogResultListener {

    companion object {
        @JvmField
        val TAG: String = FeedingHistoryTimelineFragment::class.java.name

        @JvmField
        val FILTER_KEY = "$TAG.FILTER"

        @JvmField
        val FROM_DATE_KEY = "$TAG.FROM_DATE"

        @JvmField
        val TO_DATE_KEY = "$TAG.TO_DATE"

        @JvmField
        val ACTIVE_CHILD_KEY = "$TAG.ACTIVE_CHILD"

        @JvmField
        val PAGE_KEY = "$TAG.PAGE"

        @JvmField
        val PAGE_COUNT_KEY = "$TAG.PAGE_COUNT"

        @JvmField
        val SELECTED_DATE_KEY = "$TAG.SELECTED_DATE"

        @JvmField
        val PENDING_SCROLL_KEY = "$TAG.PENDING_SCROLL"

        @JvmField
        val FEED_ITEMS_COUNT_KEY = "$TAG.FEED_ITEMS_COUNT"

        @JvmField
        val FILTER_STATE_KEY = "$TAG.FILTER_STATE"

        @JvmField
        val RECOMMENDED_READING_WIDGET_ID_KEY = "$TAG.RECOMMENDED_READING_WIDGET_ID"

        @JvmField
        val OTHER_TOPICS_WIDGET_ID_KEY = "$TAG.OTHER_TOPICS_WIDGET_ID"

        @JvmField
        val SHOW_TOOLTIP_KEY = "$TAG.SHOW_TOOLTIP"

        @JvmStatic
        fun openLink(fragment: FeedingHistoryTimelineFragment, link: String) {
            val builder = LinkIntentBuilder()
            builder.setLink(link)
            builder.setSource(fragment)
            builder.setCustomTabs(fragment.customTabsProvider.getCustomTabs())
            val intent = builder.build(fragment.requireContext())
            // When the builder returns null, nothing is started.
            if (intent != null) {
                fragment.startActivity(intent)
            }
        }
    }

    private var adHelper: Disposable? = null

    private var recommendedReadsHelper: RecommendedContentHelper? = null

    private var lastActivity: FeedingRecord? = null

    private var child: Child? = null

    private lateinit var customTabsProvider: ChromeCustomTabs.CustomTabsProvider

    private lateinit var appbarProvider: AppBarProvider

    private lateinit var backToTopProvider: BackToTopProvider

    private lateinit var sharedCorrelatorProvider: SharedCorrelatorProvider

    private var loadMoreController: PaginationController? = null

    private lateinit var historyCallback: PagedLoaderCallbacks

    private var positionResult: FeedingPositionLoader.Result? = null

    private var pendingPosition: PagePosition? = null

    private var handler: Handler? = null

    private var feedObserver: HistoryContentObserver? = null

    lateinit var progressView: View

    private var tooltipWindow: PopupWindow? = null

    private var showTooltip = false

    private var messageHandler: FragmentMessageHandler<FeedingHistoryTimelineFragment>? = null

    private var filterState: FeedingHistoryFilterState? = null

    private lateinit var list: RecyclerView

    var adapter: FeedingHistoryAdapter? = null

    private var refreshScheduler: RefreshScheduler? = null

    private var fromTime = Long.MIN_VALUE

    private var loadedTime = Long.MIN_VALUE

    private val refreshCallbacks = ListenerSet<RefreshScheduler.Callback>(RefreshScheduler.Callback::class.java)

    private val lifecycleListeners = LifecycleListeners()

    val calendar: Calendar = Calendar.getInstance()

    private val visibleRect = Rect()

    /**
     * Position which is revealed once the next layout has completed.
     */
    private var refreshController = RecyclerView.NO_POSITION

    private val lifecycleObservable: LifecycleObservable = object : LifecycleObservable {
        override fun addListener(listener: LifecycleObservable.Listener) {
            lifecycleListeners.add(listener)
        }

        override fun removeListener(listener: LifecycleObservable.Listener) {
            lifecycleListeners.remove(listener)
        }
    }

    private val overlayButtonClickListener = FeedingHistoryListeners(this)

    private val adapterCallbacks: HistoryItemCallbacks = object : HistoryItemCallbacks {
        override fun onRelatedContentClick(item: RelatedContentItem) {
            val fragment = this@FeedingHistoryTimelineFragment
            // Items of type 0 are cast to DailyReadRelatedContent, so that type must only be used
            // for daily-read items.
            if (item.getType() == 0) {
                val entry = (item as DailyReadRelatedContent).dailyReadEntry
                val accountId = fragment.userInfo.accountId
                // The entry is marked as read only for a positive account id. The link opens
                // either way.
                if (accountId > 0L) {
                    MarkDailyReadCommand(DailyReadContract.Entries.CONTENT_URI, accountId, entry)
                        .execute(fragment.requireActivity(), null)
                }
            }
            openLink(fragment, item.getLink())
        }

        override fun onLinkClick(link: String) {
            openLink(this@FeedingHistoryTimelineFragment, link)
        }

        override fun getMeasurementSystem(): String {
            return this@FeedingHistoryTimelineFragment.measurementSystem
        }

        override fun onRepeatActivity(activity: FeedingRecord) {
            val fragment = this@FeedingHistoryTimelineFragment
            // A copy is saved so the record held by the adapter is left untouched. The copy gets
            // the current time as its modified time.
            val copy = activity.copy()
            copy.modifiedTime = System.currentTimeMillis()
            SaveActivityCommand(0, copy, 4, arrayOf(Event.of(copy.getType())))
                .execute(fragment.requireContext(), null)
            fragment.analytics.trackFeedingRepeat(copy.getType(), "Feeding Tracker", "Feeding Tracker | History")
            fragment.analytics.trackTrackerEvent(
                "Feeding Tracker | History", "Feeding Tracker",
                AnalyticsParams.forFeedingRecord(true, false, copy, fragment.requireContext())
            )
        }

        override fun onEditActivity(activity: FeedingRecord) {
            val builder = TrackerActivity.IntentBuilder()
            builder.setActivity(activity)
            val fragment = this@FeedingHistoryTimelineFragment
            val intent = builder.build(fragment.requireContext())
            fragment.startActivity(intent)
        }
    }

    private val widgetReadingCallbacks = object : LoaderManager.LoaderCallbacks<LoaderResult<Widget>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<Widget>> {
            // args are required. A missing widget id throws at widgetId!!, and refresh defaults to
            // true.
            val bundle = args!!
            val widgetId = bundle.getString(RECOMMENDED_READING_WIDGET_ID_KEY)
            val account = ParcelableUtils.getParcelable(bundle, Extras.EXTRA_ACCOUNT, Account::class.java)
            val refresh = bundle.getBoolean(Extras.EXTRA_REFRESH, true)
            // This callback serves loader id 5 only. Any other id throws.
            if (id != 5) {
                throw IllegalArgumentException()
            }
            val context = requireContext()
            return WidgetLoader(context, account, widgetId!!, refresh)
        }

        override fun onLoadFinished(loader: Loader<LoaderResult<Widget>>, data: LoaderResult<Widget>) {
            val widget = data.getData()
            if (widget != null) {
                val title = widget.title
                adapter?.setRelatedContent(title, RelatedContentItem.fromWidgetItems(widget.items))
            }
        }

        override fun onLoaderReset(loader: Loader<LoaderResult<Widget>>) {
        }
    }

    private val otherTopicsCallbacks = object : LoaderManager.LoaderCallbacks<LoaderResult<Widget>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<Widget>> {
            val bundle = args!!
            val widgetId = bundle.getString(OTHER_TOPICS_WIDGET_ID_KEY)
            val account = ParcelableUtils.getParcelable(bundle, Extras.EXTRA_ACCOUNT, Account::class.java)
            val refresh = bundle.getBoolean(Extras.EXTRA_REFRESH, true)
            // This callback serves loader id 6 only.
            if (id != 6) {
                throw IllegalArgumentException()
            }
            val context = requireContext()
            return WidgetLoader(context, account, widgetId!!, refresh)
        }

        override fun onLoadFinished(loader: Loader<LoaderResult<Widget>>, data: LoaderResult<Widget>) {
            val widget = data.getData()
            if (widget != null) {
                val adapter = adapter
                // Identity check, so a redelivered Widget instance does not trigger another
                // refresh.
                if (adapter != null && adapter.otherTopics !== widget) {
                    adapter.otherTopics = widget
                    adapter.refresh()
                }
            }
        }

        override fun onLoaderReset(loader: Loader<LoaderResult<Widget>>) {
        }
    }

    private val dailyReadCallbacks = object : LoaderManager.LoaderCallbacks<LoaderResult<List<DailyReadEntry>>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<List<DailyReadEntry>>> {
            // This callback serves loader id 7 only.
            if (id != 7) {
                throw IllegalArgumentException()
            }
            val context = requireContext()
            val target = ContentTarget.CHILD
            val bundle = args!!
            val account = ParcelableUtils.getParcelable(bundle, Extras.EXTRA_ACCOUNT, Account::class.java)
            val userId = bundle.getLong(Extras.EXTRA_USER_ID, -1L)
            val childId = bundle.getLong(Extras.EXTRA_CHILD_ID, -1L)
            val birthDate = bundle.getLong(Extras.EXTRA_BIRTH_DATE)
            val refresh = bundle.getBoolean(Extras.EXTRA_REFRESH, true)
            return DailyReadLoader(context, target, account, userId, childId, birthDate, refresh)
        }

        override fun onLoadFinished(
            loader: Loader<LoaderResult<List<DailyReadEntry>>>,
            data: LoaderResult<List<DailyReadEntry>>
        ) {
            if (loader.id == 7) {
                val fragment = this@FeedingHistoryTimelineFragment
                if (data.getException() == null) {
                    // On success the adapter gets the items under the recommended-reading title,
                    // and their ids are handed to recommendedReadsHelper. An empty list passes no
                    // ids.
                    val entries = data.getData() as List<DailyReadEntry>
                    val ids = Array(entries.size) { entries[it].getId() }
                    val accountId = fragment.userInfo.accountId
                    val adapter = fragment.adapter
                    if (adapter != null) {
                        val items = RelatedContentItem.fromDailyReads(entries)
                        adapter.setRelatedContent(fragment.getString(R.string.feeding_recommended_reading), items)
                    }
                    fragment.recommendedReadsHelper?.load(accountId, *ids)
                } else {
                    // The loader is destroyed on error so the next initLoader creates a fresh one
                    // instead of redelivering the failure.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
                }
            }
        }

        override fun onLoaderReset(loader: Loader<LoaderResult<List<DailyReadEntry>>>) {
        }
    }

    private val refreshRegistry: RefreshCallbackRegistry = object : RefreshCallbackRegistry {
        override fun register(callback: RefreshScheduler.Callback) {
            refreshCallbacks.add(callback)
            val scheduler = refreshScheduler
            // The scheduler starts on the first registration and is not restarted while running.
            // onDestroyView stops it and clears the callbacks.
            if (scheduler != null && !scheduler.running) {
                scheduler.start()
            }
        }
    }

    private val lastActivityCallbacks = object : LoaderManager.LoaderCallbacks<LoaderResult<FeedingRecord>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<FeedingRecord>> {
            if (id != 1 || args == null) {
                throw IllegalArgumentException()
            }
            val userLocalId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
            val childLocalId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
            return LastActivityLoader.getFeedingInstance(requireContext(), userLocalId, childLocalId)
        }

        override fun onLoadFinished(loader: Loader<LoaderResult<FeedingRecord>>, data: LoaderResult<FeedingRecord>) {
            val record = data.getData()
            val fragment = this@FeedingHistoryTimelineFragment
            val loaderManager = LoaderManager.getInstance(fragment)
            // On error the loader is destroyed, but the record (possibly null) is still stored.
            // Related content loads anyway, falling back to type 0.
            if (data.getException() != null) {
                LoaderUtils.destroyLoader(loaderManager, loader.id)
            }
            fragment.lastActivity = record
            fragment.loadRelatedContent(loaderManager, record)
        }

        override fun onLoaderReset(loader: Loader<LoaderResult<FeedingRecord>>) {
        }
    }

    private val positionCallbacks =
        object : LoaderManager.LoaderCallbacks<LoaderResult<FeedingPositionLoader.Result>> {
            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<LoaderResult<FeedingPositionLoader.Result>> {
                if (id != 2 || args == null) {
                    throw IllegalArgumentException()
                }
                val userLocalId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
                val childLocalId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
                val date = args.getLong(TrackerActivity.EXTRA_DATE, Long.MIN_VALUE)
                val context = requireContext()
                val uri = FeedingContract.Entries.CONTENT_URI
                val selection = FeedingQueries.selectionFor(userLocalId, childLocalId)
                return FeedingPositionLoader(context, uri, date, selection.first, selection.second)
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResult<FeedingPositionLoader.Result>>,
                data: LoaderResult<FeedingPositionLoader.Result>
            ) {
                val result = data.getData()
                if (result != null) {
                    val fragment = this@FeedingHistoryTimelineFragment
                    // Repeated deliveries of an equal result are ignored, so a redelivered result
                    // does not scroll again. Nothing happens before the pagination controller
                    // exists in onViewCreated.
                    if (!ObjectsCompat.equals(fragment.positionResult, result) && fragment.loadMoreController != null) {
                        fragment.positionResult = result
                        val adapter = fragment.adapter
                        if (adapter != null) {
                            // 25 records per page
                            val totalPages = Math.ceil((result.totalCount / 25.0f).toDouble()).toInt()
                            if (adapter.totalPages != totalPages) {
                                adapter.totalPages = totalPages
                                adapter.refresh()
                            }
                        }
                        val time = result.time
                        val from = fragment.fromTime
                        // The result is acted on only when it belongs to the current fromTime and
                        // history for that time has not been delivered yet. loadedTime is set in
                        // the history onLoadFinished, so a late result for an older time, or one
                        // for a time already shown, never moves the list.
                        if (time == from && fragment.loadedTime != from) {
                            val position = result.position
                            if (position != -1) {
                                // Pages are 1-based and indexes within a page 0-based. Example:
                                // absolute position 53 maps to page 53 / 25 + 1 = 3, index 53 % 25
                                // = 3.
                                val pagePosition = PagePosition(position / 25 + 1, position % 25)
                                // scrollToPosition returns false when the target page is not among
                                // the loaded pages. scrollToDate then asks the pagination
                                // controller for that page.
                                if (!fragment.scrollToPosition(pagePosition, result.time)) {
                                    fragment.scrollToDate(pagePosition)
                                }
                            } else if (adapter != null && adapter.feed.isEmpty()) {
                                fragment.loadMoreController!!.requestPage(1)
                            }
                        }
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<LoaderResult<FeedingPositionLoader.Result>>) {
            }
        }

    private val itemClickListener = FeedingHistoryListeners(this)

    private val pageInfo: PageInfo = object : PageInfo {
        override fun getScreenName(): String {
            return "Feeding Tracker | History"
        }

        override fun getCategory(): String {
            return "Feeding Tracker"
        }
    }

    private val actionHandler = HistoryActionHandler(this, 4)

    private val tooltipListener = FeedingHistoryListeners(this)

    private val viewHandler = HistoryViewHandler(this, 20)

    override fun onDataChanged() {
        val adapter = adapter
        // Refreshing is skipped while there are neither records nor a header to redraw.
        if (adapter != null && (!adapter.feed.isEmpty() || adapter.header != null)) {
            adapter.refresh()
        }
    }

    override fun onChildChanged(child: Child?) {
        val adapter = adapter
        if (child != null) {
            // An equal child causes no update and no reload.
            if (!ObjectsCompat.equals(child, this.child)) {
                this.child = child
                if (adapter != null) {
                    val name = child.name
                    adapter.childName = name
                    val header = adapter.header
                    val headerMode = adapter.headerMode
                    if (!ObjectsCompat.equals(name, name) || headerMode != adapter.headerMode) {
                        adapter.header = header
                        adapter.childName = name
                        adapter.headerMode = headerMode
                        adapter.refresh()
                    }
                }
                // Related content depends on the child's age, so it is reloaded for a new child.
                loadRelatedContent(LoaderManager.getInstance(this), lastActivity)
            }
        } else if (adapter != null) {
            val name = ChildNames.getDefault(true)
            adapter.childName = name
            val header = adapter.header
            val headerMode = adapter.headerMode
            if (!ObjectsCompat.equals(name, name) || headerMode != adapter.headerMode) {
                adapter.header = header
                adapter.childName = name
                adapter.headerMode = headerMode
                adapter.refresh()
            }
        }
    }

    override fun onDialogResult(type: DialogType, bundle: Bundle?) {
        if (type == DialogType.FEEDING_HISTORY_FILTER && bundle != null) {
            val state = ParcelableUtils.getParcelable(
                bundle,
                "FeedingHistoryFilterDialogFragment.STATE",
                FeedingHistoryFilterState::class.java
            )
            // Nothing reloads unless the filter state differs from the current one.
            if (filterState != state) {
                filterState = state
                refreshHistory()
            }
        }
    }

    override fun onTooltipAnchorReady(anchor: View?) {
        // Only one tooltip window at a time. showTooltip is kept in saved state.
        if (anchor != null && tooltipWindow == null) {
            showTooltip = FeedingTooltips.shouldShow(2, requireContext())
            if (showTooltip) {
                val onShown = TooltipShowCallback(this, 2)
                val onDismissed = TooltipDismissCallback(this, 2)
                FeedingTooltips.ShowTask(anchor, 2, onShown, onDismissed).post()
            }
        }
    }

    fun scrollToItem(position: Int) {
        val holder = list.findViewHolderForAdapterPosition(position)
        // A null holder means the row is not laid out, and then nothing happens.
        if (holder != null && !holder.itemView.getGlobalVisibleRect(visibleRect)) {
            // If item view is offscreen collapse toolbar.
            appbarProvider.getAppBarLayout().setExpanded(false, true)
        }
    }

    /**
     * Scrolls to the record at [position] when its page is already loaded.
     *
     * @return true if the scroll was performed.
     */
    fun scrollToPosition(position: PagePosition?, time: Long): Boolean {
        val adapter = adapter
        if (position != null && adapter != null) {
            val feed = adapter.feed
            val pageCount = feed.getPageCount()
            var target = -1
            if (pageCount > 0) {
                val firstPage = feed.getFirstPage()
                val lastPage = feed.getLastPage()
                val page = position.page
                if (page >= firstPage && page <= lastPage) {
                    val index = position.index
                    if (index == Int.MAX_VALUE) {
                        // An index of Int.MAX_VALUE means the last record row. Example: itemCount
                        // 30, footerCount 2 and a visible load-more row give 30 - 2 - 1 - 1 = 26.
                        target = adapter.itemCount - adapter.footerCount - 1 - (if (adapter.loadMoreItem.visible) 1 else 0)
                    } else {
                        val pageItems: Page<FeedingRecord> = feed.getPage(page)
                        val size = pageItems.getSize()
                        val itemIndex = if (index == Int.MAX_VALUE) size - 1 else index
                        val record = if (itemIndex >= 0 && itemIndex < size) pageItems.getItem(itemIndex) else null
                        if (record != null) {
                            val items = adapter.items
                            // Adapter position of the first row of this page. Example: firstPage
                            // 2, page 3, pageSize 25, headerCount 1 gives (3 - 2) * 25 + 1 = 26.
                            val pageStart = (page - firstPage) * adapter.pageSize + adapter.headerCount
                            val comparator = FeedingHistoryAdapter.DAY_KEY_COMPARATOR
                            // Collections.binarySearch returns the index when the key is found and
                            // -(insertionPoint) - 1 when it is not. So abs(result + 1) is index +
                            // 1 when found and the insertion point when missing. Example: missing
                            // with insertion point 2 gives result -3, and abs(-2) = 2.
                            val dayOffset = Math.abs(
                                java.util.Collections.binarySearch(adapter.dayKeys, adapter.toDayKey(record.startTime), comparator) + 1
                            ) + pageStart
                            val start = java.util.Collections.binarySearch(
                                adapter.headerDayKeys, adapter.toDayKey(record.startTime), comparator
                            ) + 1 + dayOffset + index
                            // The computed start is only an estimate, so up to four rows from it
                            // are scanned, clamped to the last item. If start is past the end, the
                            // loop does not run and target stays -1.
                            val last = Math.min(start + 3, items.size - 1)
                            search@ for (candidate in start..last) {
                                // This is an identity check: the row must hold the same record
                                // instance as the loaded page, not an equal copy.
                                if (record === items[candidate].getData()) {
                                    // When the record falls on the requested day, the record row
                                    // itself is the target. Otherwise the search looks back at
                                    // most two rows from the match.
                                    if (AndroidUtils.isSameDay(adapter.calendar, record.startTime, time)) {
                                        target = candidate
                                        break
                                    }
                                    // Look back for the day header of this record.
                                    for (headerIndex in candidate downTo Math.max(0, candidate - 2)) {
                                        if (items[headerIndex].getViewType() == 17) {
                                            target = headerIndex
                                            break@search
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The scroll lands one row above the target. When target is 0 or -1 nothing scrolls
            // and the method returns false.
            val scrollPosition = target - 1
            if (scrollPosition >= 0) {
                val layoutManager = list.layoutManager as LinearLayoutManager?
                if (layoutManager != null) {
                    // A row that is already fully visible only gets the toolbar check. Otherwise
                    // the list jumps to it, and refreshController makes onLayoutCompleted run
                    // scrollToItem again after the next layout.
                    if (scrollPosition >= layoutManager.findFirstCompletelyVisibleItemPosition()
                        && scrollPosition <= layoutManager.findLastCompletelyVisibleItemPosition()
                    ) {
                        scrollToItem(scrollPosition)
                    } else {
                        layoutManager.scrollToPositionWithOffset(scrollPosition, 0)
                        refreshController = scrollPosition
                    }
                }
                // Returns true whenever a target was found, even if the list has no
                // LinearLayoutManager.
                return true
            }
        }
        return false
    }

    private fun loadHistory(
        manager: LoaderManager,
        forceReload: Boolean,
        page: Int,
        pageCount: Int
    ) {
        val args = Bundle(arguments)
        args.putInt(PAGE_KEY, page)
        args.putInt(PAGE_COUNT_KEY, pageCount)
        args.putParcelable(FILTER_STATE_KEY, filterState)
        val loader: Loader<*>? = manager.getLoader<Any>(0)
        // A loader that is missing or of another type counts as unchanged, and initLoader then
        // creates it. An existing loader with a different page, page count or filter is restarted
        // so its cached result is not reused.
        val changed = if (loader is FeedingHistoryLoader) {
            loader.page != page || loader.pageCount != pageCount || loader.filter != filterState
        } else {
            false
        }
        // forceReload restarts even when nothing changed. This is used to pick up edited records.
        if (forceReload or changed) {
            manager.restartLoader(0, args, historyCallback)
        } else {
            manager.initLoader(0, args, historyCallback)
        }
    }

    private fun loadRelatedContent(loaderManager: LoaderManager, record: FeedingRecord?) {
        val child = child ?: return
        // With no last activity the type is 0.
        val type = if (record != null) record.getType() else 0
        val birthDate = child.birthDate
        val now = System.currentTimeMillis()
        // With no birth date the age comes from AgePeriod.None. Any value is then clamped to 0..35
        // months. Example: a 40-month-old child is treated as 35.
        var ageMonths = (if (birthDate != Long.MIN_VALUE) AgePeriod.Range(birthDate, now) else AgePeriod.None.INSTANCE)
            .getMonths()
        if (ageMonths < 0) {
            ageMonths = 0
        }
        if (ageMonths > 35) {
            ageMonths = 35
        }
        // The first entry that passes all three checks supplies the widget. If none passes, 4138
        // is kept.
        var recommendedWidget = 4138
        for (entry in com.google.android.gms.ads.internal.client.a_2._values()) {
            if (com.google.android.gms.ads.internal.client.a_2.g(entry) == type
                && ageMonths >= com.google.android.gms.ads.internal.client.a_2.f(entry)
                && ageMonths < com.google.android.gms.ads.internal.client.a_2.b(entry)
            ) {
                recommendedWidget = com.google.android.gms.ads.internal.client.a_2.i(entry)
                break
            }
        }
        val recommendedWidgetId = recommendedWidget.toString()
        val otherTopicsWidgetId = (if (ChildAge(ageMonths).months < 4L) 4129 else 4131).toString()
        val userInfo = userInfo
        val args = Bundle()
        args.putString(RECOMMENDED_READING_WIDGET_ID_KEY, recommendedWidgetId)
        args.putString(OTHER_TOPICS_WIDGET_ID_KEY, otherTopicsWidgetId)
        args.putParcelable(Extras.EXTRA_ACCOUNT, userInfo.account)
        val userLocalId = userInfo.userLocalId
        args.putLong(Extras.EXTRA_USER_ID, userLocalId)
        args.putLong(Extras.EXTRA_CHILD_ID, child.id)
        args.putLong(Extras.EXTRA_BIRTH_DATE, child.birthDate)
        args.putBoolean(Extras.EXTRA_REFRESH, true)
        val account = userInfo.account
        // Under 3 months, with the A/B flag on, loader 5 is used. Otherwise daily reads use loader
        // 7. The other-topics loader 6 always runs below.
        if (ageMonths < 3 && AbTesting.isWidgetReadingEnabled(requireContext())) {
            val loader: Loader<*>? = loaderManager.getLoader<Any>(5)
            val widgetLoader = loader as WidgetLoader?
            val restart = widgetLoader != null &&
                (widgetLoader.account != account || widgetLoader.widgetId != recommendedWidgetId || !widgetLoader.refresh)
            if (restart) {
                loaderManager.restartLoader(5, args, widgetReadingCallbacks)
            } else {
                loaderManager.initLoader(5, args, widgetReadingCallbacks)
            }
        } else {
            val loader: Loader<*>? = loaderManager.getLoader<Any>(7)
            val dailyReadLoader = loader as DailyReadLoader?
            val restart = if (dailyReadLoader != null) {
                // Any difference in account, user, child, birth date or refresh flag restarts the
                // daily-read loader.
                !(dailyReadLoader.account == account && dailyReadLoader.userLocalId == userLocalId
                    && dailyReadLoader.childLocalId == child.id && dailyReadLoader.refresh
                    && dailyReadLoader.birthDate == child.birthDate)
            } else {
                false
            }
            if (restart) {
                loaderManager.restartLoader(7, args, dailyReadCallbacks)
            } else {
                loaderManager.initLoader(7, args, dailyReadCallbacks)
            }
        }
        val loader: Loader<*>? = loaderManager.getLoader<Any>(6)
        val otherTopicsLoader = loader as WidgetLoader?
        val restart = otherTopicsLoader != null &&
            (otherTopicsLoader.account != account || otherTopicsLoader.widgetId != otherTopicsWidgetId || !otherTopicsLoader.refresh)
        if (restart) {
            loaderManager.restartLoader(6, args, otherTopicsCallbacks)
        } else {
            loaderManager.initLoader(6, args, otherTopicsCallbacks)
        }
    }

    fun refreshHistory() {
        val adapter = adapter
        if (host != null && adapter != null) {
            val feed = adapter.feed
            val feedCount = feed.getPageCount()
            // With pages loaded, the same page range is force-reloaded so the list keeps its
            // place. With none loaded, pagination starts over.
            if (feedCount > 0) {
                loadHistory(
                    LoaderManager.getInstance(this),
                    true,
                    feed.getFirstPage(),
                    feedCount
                )
            } else {
                loadMoreController?.reset()
            }
        }
    }

    fun scrollToDate(destinationPosition: PagePosition) {
        // A request equal to the pending position is ignored so the same page is not requested
        // twice.
        if (pendingPosition != destinationPosition && destinationPosition != pendingPosition) {
            val page = destinationPosition.page
            // Page numbers start at 1. Anything lower is ignored.
            if (page >= 1) {
                pendingPosition = destinationPosition
                val controller = loadMoreController
                if (controller != null) {
                    controller.mode = 1
                    controller.requestPage(page)
                }
            }
        }
    }

    private fun loadFromTime(manager: LoaderManager, from: Long) {
        // fromTime must be set before the loader delivers, because the position callback compares
        // against it.
        fromTime = from
        val loader: Loader<*>? = manager.getLoader<Any>(2)
        // Only an existing loader for a different time is restarted. Otherwise initLoader creates
        // one or reuses it.
        val changed = loader is FeedingPositionLoader && loader.time != from
        val args = Bundle(arguments)
        args.putLong(TrackerActivity.EXTRA_DATE, from)
        if (changed) {
            manager.restartLoader(2, args, positionCallbacks)
        } else {
            manager.initLoader(2, args, positionCallbacks)
        }
    }

    override fun getScreenName(): String {
        return "Feeding Tracker | History"
    }

    override fun handleMessage(what: Int, data: Bundle?) {
        if (what == 0) {
            tooltipWindow?.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = AndroidUtils.getCallback(this, ChromeCustomTabs.CustomTabsProvider::class.java)
        appbarProvider = AndroidUtils.getCallback(this, AppBarProvider::class.java)
        backToTopProvider = AndroidUtils.getCallback(this, BackToTopProvider::class.java)
        sharedCorrelatorProvider = AndroidUtils.getCallback(this, SharedCorrelatorProvider::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        refreshScheduler = RefreshScheduler(RefreshAction(this, 4))

        if (savedInstanceState != null) {
            filterState =
                ParcelableUtils.getParcelable(
                    savedInstanceState,
                    FILTER_STATE_KEY,
                    FeedingHistoryFilterState::class.java
                )
        }
        // After onCreate filterState is never null.
        if (filterState == null) {
            filterState = FeedingHistoryFilterState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_feeding_history_timeline,
        container,
        false
    )

    override fun onDestroyView() {
        super.onDestroyView()
        backToTopProvider.removeListener(this)
        refreshCallbacks.clear()
        refreshScheduler?.stop()
        lifecycleListeners.dispatchDestroy()
        lifecycleListeners.clear()
        // The observer is unregistered and its pending throttled dispatch removed, so no refresh
        // reaches a destroyed view.
        feedObserver?.let {
            requireContext().contentResolver.unregisterContentObserver(it)
            it.handler.removeCallbacks(it.dispatchRunnable)
        }
        // Drops the delayed message 1 queued by HistoryLayoutManager.
        handler?.removeMessages(1)
        messageHandler?.clear()
    }

    override fun onPause() {
        super.onPause()
        lifecycleListeners.dispatchPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleListeners.dispatchResume()
        messageHandler?.flush()
        if (analytics.getReferrer() != null) {
            val referrer = analytics.getReferrer()
            // Screen-view logging is skipped for this referrer id.
            if (referrer?.id == "cbda36b28c35411392cb7a966f3b22dd") {
                return
            }
        }
        val tracker = analytics
        val params = tracker.buildScreenParams("Feeding Tracker", "Diaper_timeline_view")
        AnalyticsParams.put("Page", "Diaper_timeline_view", params)
        tracker.logEvent("tools_screen_view", params, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(TrackerActivity.EXTRA_DATE, fromTime)
        outState.putLong(SELECTED_DATE_KEY, loadedTime)
        outState.putParcelable(ACTIVE_CHILD_KEY, child)
        outState.putParcelable(PENDING_SCROLL_KEY, pendingPosition)
        val controller = loadMoreController
        if (controller != null) {
            outState.putInt(PaginationController.STATE_MODE, controller.mode)
        }
        val adapter = adapter
        if (adapter != null) {
            val feed = adapter.feed
            // The feed goes into stateStore rather than the bundle. onViewCreated reads it back
            // under the same TAG.
            stateStore.put(TAG, feed)
            outState.putInt(FEED_ITEMS_COUNT_KEY, feed.getItemCount())
        }
        outState.putBoolean(SHOW_TOOLTIP_KEY, showTooltip)
        outState.putParcelable(FILTER_STATE_KEY, filterState)
    }

    override fun onStart() {
        super.onStart()
        lifecycleListeners.dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleListeners.dispatchStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var savedState = savedInstanceState
        val context = view.context
        val resources = context.resources

        messageHandler = FragmentMessageHandler(this)
        list = view.findViewById(android.R.id.list)
        progressView = view.findViewById(android.R.id.progress)
        handler = Handler(Looper.myLooper()!!, com.google.android.exoplayer2.util.a_2(this, 3))

        val layoutManager: LinearLayoutManager = HistoryLayoutManager(context)
        layoutManager.recycleChildrenOnDetach = true
        val list = list
        list.layoutManager = layoutManager
        list.setHasFixedSize(false)

        list.addItemDecoration(CardDecoration(context))
        list.addItemDecoration(TimelineDecoration(resources))
        list.addItemDecoration(DayDividerDecoration(context))
        AdUtils.addDebugInfo(list)

        val deleteWidth = resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_width)
        val deleteMargin = resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_margin_start)
        FeedingSwipeButtonsHelper(
            context,
            deleteWidth,
            deleteMargin,
            this,
            list
        ).attach()

        val fixedTopBannerAdEnabled = AbTesting.getConfig(context).isFixedTopBannerAdEnabled()
        val helper: Disposable?
        if (AbTesting.getConfig(context).isHistoryAdsEnabled()) {
            val bannerAds = AbTesting.isBannerAdsEnabled(context)
            val adLoader: AdLoaderHelper
            if (bannerAds) {
                val loaderManager = LoaderManager.getInstance(this)
                val provider = sharedCorrelatorProvider.getCorrelatorProvider()
                val bannerHelper = FeedingBannerAdHelper(context, this, fixedTopBannerAdEnabled, loaderManager, provider)
                adLoader = bannerHelper
                helper = bannerHelper
            } else {
                val backfill = AbTesting.isNativeBackfillEnabled(context)
                val loaderManager = LoaderManager.getInstance(this)
                val provider = sharedCorrelatorProvider.getCorrelatorProvider()
                val nativeHelper = FeedingNativeAdHelper(context, this, fixedTopBannerAdEnabled, loaderManager, provider)
                nativeHelper.backfilled = backfill
                adLoader = nativeHelper
                helper = nativeHelper
            }
            adLoader.setPlacement(Ad.TRACKER)
            adLoader.prepare()
        } else {
            helper = null
        }
        adHelper = helper

        val currentHelper = adHelper
        val strategy: NativeAdStrategy? = if (currentHelper is BaseNativeAdHelper) {
            currentHelper.getNativeAdStrategy()
        } else {
            null
        }
        val adapter = FeedingHistoryAdapter(context, adapterCallbacks, lifecycleObservable, strategy, HistoryItemFactory())
        // Must match the 25 used for page math in positionCallbacks and the controller page size.
        adapter.pageSize = 25
        adapter.refreshRegistry = refreshRegistry
        adapter.itemListener = adapter.ItemListenerAdapter(itemClickListener)
        adapter.pageInfo = pageInfo
        adapter.actionListener = actionHandler
        adapter.viewListener = viewHandler
        adapter.tooltipHost = this
        recommendedReadsHelper = RecommendedContentHelper(context, this, LoaderManager.getInstance(this))
        list.adapter = adapter
        this.adapter = adapter

        // The active child wins. The saved child, and the saved showTooltip flag, are restored
        // only when there is no active child.
        val activeChild = activeChildProvider.getActiveChild()
        if (activeChild != null) {
            child = activeChild
        } else if (savedState != null) {
            child = ParcelableUtils.getParcelable(savedState, ACTIVE_CHILD_KEY, Child::class.java)
            showTooltip = savedState.getBoolean(SHOW_TOOLTIP_KEY)
        }
        @Suppress("UNCHECKED_CAST")
        val cachedFeed = stateStore.get(TAG) as Feed<FeedingRecord>?
        if (cachedFeed != null) {
            adapter.setFeed(cachedFeed, false)
        }
        pendingPosition = if (savedState != null) {
            ParcelableUtils.getParcelable(savedState, PENDING_SCROLL_KEY, PagePosition::class.java)
        } else {
            null
        }

        val controller = PaginationController.attach(list, null, FeedingHistoryListeners(this))
        loadMoreController = controller
        controller.pageSize = 25
        controller.restoreState(savedState)
        historyCallback = object : PagedLoaderCallbacks(this, adapter, controller) {
            override fun createLoader(
                context: Context,
                id: Int,
                args: Bundle
            ): Loader<LoaderResult<List<Page<FeedingRecord>>>> {
                val userLocalId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
                val childLocalId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
                val fromDate = args.getLong(FROM_DATE_KEY, Long.MIN_VALUE)
                val toDate = args.getLong(TO_DATE_KEY, Long.MIN_VALUE)
                val page = args.getInt(PAGE_KEY, 1)
                val pageCount = args.getInt(PAGE_COUNT_KEY, 1)
                val filter = ParcelableUtils.getParcelable(args, FILTER_STATE_KEY, FeedingHistoryFilterState::class.java)
                val fragment = this@FeedingHistoryTimelineFragment
                // Progress is shown when a history loader is created and hidden in onLoadFinished.
                fragment.progressView.visibility = View.VISIBLE
                return FeedingHistoryLoader.create(
                    fragment.requireContext(), FeedingContract.Entries.CONTENT_URI,
                    userLocalId, childLocalId, fromDate, toDate, page, pageCount, filter
                )
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResult<List<Page<FeedingRecord>>>>,
                data: LoaderResult<List<Page<FeedingRecord>>>
            ) {
                super.onLoadFinished(loader, data)
                val fragment = this@FeedingHistoryTimelineFragment
                // Marks the current fromTime as delivered. Both the position callback and
                // HistoryLayoutManager compare against this value.
                fragment.loadedTime = fragment.fromTime
                fragment.progressView.visibility = View.GONE
            }
        }

        val loaderManager = LoaderManager.getInstance(this)
        // Only an existing loader is reconnected here, so null args are enough. The first history
        // load is started by the position result or by pagination.
        if (loaderManager.getLoader<Any>(0) != null) {
            loaderManager.initLoader(0, null, historyCallback)
        }
        // On first creation the fragment arguments act as saved state, so a date passed in
        // EXTRA_DATE is used as the start time.
        if (savedState == null) {
            savedState = arguments
        } else {
            loadedTime = savedState.getLong(SELECTED_DATE_KEY, Long.MIN_VALUE)
            // The feed itself is kept in stateStore and only its count goes into the bundle. A
            // positive saved count with an empty feed means the cached feed was lost. Resetting
            // loadedTime then lets the position result scroll and load again.
            if (savedState.getInt(FEED_ITEMS_COUNT_KEY) > 0 && adapter.feed.isEmpty()) {
                loadedTime = Long.MIN_VALUE
            }
        }
        val selectedTime = savedState?.getLong(TrackerActivity.EXTRA_DATE, Long.MIN_VALUE) ?: Long.MIN_VALUE
        // Long.MIN_VALUE means no saved or passed date, so the current time is used.
        loadFromTime(loaderManager, if (selectedTime == Long.MIN_VALUE) System.currentTimeMillis() else selectedTime)

        val args = Bundle(arguments)
        val userLocalId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
        val childLocalId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
        val loader: Loader<*>? = loaderManager.getLoader<Any>(1)
        val lastActivityLoader = loader as LastActivityLoader?
        val restart = lastActivityLoader != null &&
            (lastActivityLoader.userLocalId != userLocalId || lastActivityLoader.childLocalId != childLocalId)
        if (restart) {
            loaderManager.restartLoader(1, args, lastActivityCallbacks)
        } else {
            loaderManager.initLoader(1, args, lastActivityCallbacks)
        }

        val helperToLoad = adHelper
        // Both ad helpers built above are AdLoaderHelper, so this cast holds for any non-null
        // helper.
        if (helperToLoad != null) {
            (helperToLoad as AdLoaderHelper).load()
        }

        val observer = HistoryContentObserver(this)
        feedObserver = observer
        // notifyForDescendants is false, so only changes notified for this exact URI trigger a
        // refresh.
        context.contentResolver.registerContentObserver(FeedingContract.Entries.CONTENT_URI, false, observer)
        backToTopProvider.addListener(this)
        j1.attach(childFragmentManager, "com.zennezo.ui.fragment.j1")
    }

    override fun onDialogCancel(type: DialogType, bundle: Bundle?) {
        // Do nothing
    }

    override fun getListener(id: Int): j1.Listener {
        return tooltipListener
    }

    override fun onBackToTop() {
        // Will perform scroll to top only for non-empty list.
        val adapter = adapter
        if (adapter != null) {
            val feed = adapter.feed
            if (feed.getPageCount() > 0) {
                // If page 1 is loaded, the list first jumps to row 5 so the smooth scroll covers
                // at most five rows. If it is not loaded, page 1 is requested instead.
                if (feed.getFirstPage() == 1) {
                    val list = list
                    val firstVisible =
                        (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (firstVisible > 5) {
                        list.scrollToPosition(5)
                    }
                    list.smoothScrollToPosition(0)
                } else {
                    scrollToDate(PagePosition(1, 0))
                }
            }
        }
    }

    /**
     * Refreshes the history when feeding records change.
     */
    private class HistoryContentObserver(
        fragment: FeedingHistoryTimelineFragment
    ) : ThrottledContentObserver(Handler(Looper.getMainLooper())) {

        /**
         * Weak reference, so the observer on the main looper does not keep the fragment alive.
         */
        private val fragmentRef = WeakReference(fragment)

        init {
            // Changes within 500 ms collapse into one refresh.
            delay = 500L
        }

        override fun onContentChanged() {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                fragment.refreshHistory()
            }
        }
    }

    private inner class HistoryLayoutManager(context: Context) :
        LinearLayoutManager(context) {

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            val currentHandler = handler
            // Message 1 is sent 250 ms after a layout, but only once history for the current
            // fromTime has been delivered.
            if (loadedTime == fromTime && currentHandler != null) {
                currentHandler.sendEmptyMessageDelayed(1, 250L)
            }
            val refreshController = refreshController
            if (refreshController != RecyclerView.NO_POSITION) {
                scrollToItem(refreshController)
            }
        }
    }

    private class FeedingSwipeButtonsHelper(
        context: Context,
        deleteWidth: Int,
        deleteMargin: Int,
        private val fragment: FeedingHistoryTimelineFragment,
        list: RecyclerView
    ) : SwipeButtonsHelper(context, list, deleteWidth, deleteMargin) {

        override fun createButtons(viewHolder: RecyclerView.ViewHolder): SwipeButtonsHelper.Buttons {
            return SwipeButtonsHelper.Buttons.create(viewHolder.itemView.context, fragment.overlayButtonClickListener)
        }
    }

    private class RecommendedContentHelper(
        context: Context,
        private val fragment: FeedingHistoryTimelineFragment,
        loaderManager: LoaderManager
    ) : RecommendedReads.LoaderHelper(context, loaderManager, 8) {

        override fun onLoaded(content: RecommendedReadsData?) {
            val adapter = fragment.adapter
            // Identity check avoids a refresh for the same content instance.
            if (adapter != null && adapter.recommendedContent !== content) {
                adapter.recommendedContent = content
                adapter.refresh()
            }
        }
    }

    private class FeedingBannerAdHelper(
        context: Context,
        private val fragment: FeedingHistoryTimelineFragment,
        private val bottomAd: Boolean,
        loaderManager: LoaderManager,
        correlatorProvider: CorrelatorProvider
    ) : BaseBannerAdHelper(context, loaderManager, 4, correlatorProvider) {

        override fun onBannerAdsLoaded(list: List<BannerAdRequest>?) {
            val adapter = fragment.adapter
            if (adapter != null) {
                // Only the first request is used. A null or empty list clears the banner.
                val request = if (list != null && !list.isEmpty()) list[0] else null
                if (!ObjectsCompat.equals(adapter.bannerAdRequest, request)) {
                    adapter.bannerAdRequest = request
                    adapter.currentAd = request
                    // Cached ad views are recycled whenever the request changes.
                    adapter.adViewCache.recycle()
                    adapter.refresh()
                }
            }
        }

        override fun buildAdParameters(position: Int): Bundle {
            // When bottomAd is set, the position is ignored.
            return if (bottomAd) {
                AdManager.buildNativeAdPositionSlotBottomParameters()
            } else {
                AdManager.buildNativeAdPositionSlotParameters(position)
            }
        }
    }

    private class FeedingNativeAdHelper(
        context: Context,
        private val fragment: FeedingHistoryTimelineFragment,
        private val bottomAd: Boolean,
        loaderManager: LoaderManager,
        correlatorProvider: CorrelatorProvider
    ) : BaseNativeAdHelper(context, loaderManager, 3, correlatorProvider) {

        override fun buildAdParameters(position: Int): Bundle {
            val extras =
                if (bottomAd) {
                    AdManager.buildNativeAdPositionSlotBottomParameters()
                } else {
                    AdManager.buildNativeAdPositionSlotParameters(position)
                }
            if (backfilled) {
                AdManager.setTrackerNativeAdSlotBannerBackfilled(extras, position)
            }
            return extras
        }

        /**
         * @param adsPositions backfill ads positions.
         * @return valid ad sizes for the passed positions.
         */
        override fun getBackfillBannerSizes(adsPositions: IntArray): Array<Array<AdSize>> {
            return AdUtils.getDefaultNativeBackfillBannerAdSize(adsPositions)
        }

        override fun onNativeAdsLoaded(loadedAds: List<TrackerNativeAd>?) {
            val adapter = fragment.adapter
            if (adapter != null) {
                // Only the first ad is used. A null or empty list clears it.
                val nativeAd = if (loadedAds != null && !loadedAds.isEmpty()) loadedAds[0] else null
                if (!ObjectsCompat.equals(adapter.nativeAd, nativeAd)) {
                    adapter.nativeAd = nativeAd
                    adapter.currentAd = nativeAd
                    adapter.refresh()
                }
            }
        }
    }
}
