/*
 * Shows a child's feeding history as a paged RecyclerView timeline with day headers, ads and
 * content widgets, and fills it through several LoaderManager loaders. Loader 0 holds the history
 * pages for a page, page count and filter. Loader 1 is keyed by the user and child local ids and
 * loader 2 by the timeline start time. Loaders 5, 6 and 7 carry content widgets and daily reads
 * picked from the child's age, and history results reach FeedingAdapter2 through
 * MultiLoaderCallbacks. onViewCreated must run before the loader helpers, since it creates the
 * list, adapter, emptyStateHelper and historyCallback that they use. fromTime and loadedTime track
 * whether the requested date is shown, and HistoryLayoutManager finishes queued scrolls after each
 * layout, while AppCache keeps the feed pages across recreation.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.util.ObjectsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdUtils
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.ResultListener
import com.zennezo.ui.fragment.TabProvider
import com.zennezo.ui.fragment.DateSetListener
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.fragment.AppCache
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.ObserverRegistry
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.qualalia.view.R

import app.activity.Activity2
import app.ads2.Child
import app.community2.DelayedRefreshObserver
import app.community2.MultiLoaderCallbacks
import app.consent.util.IntentActions as Extras
import app.decor.InsetDividerDecoration
import app.decor.SpacingItemDecoration
import app.deeplink.DeepLinkHandler
import app.dialog2.ActionTask
import app.dialog2.ResultCallback
import app.feed.model.FeedPage
import app.feed.model.FeedPageCache
import app.adapter2.Item
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.helpers.getParcelableCompat
import app.imageloader.BitmapShaders
import app.loaders.AccountTextLoader
import app.loaders.FetchLoader
import app.sync2.FeedingMerged
import app.tracking4.TrackingManager
import com.google.android.material.datepicker.MaterialDatePicker

import java.util.Calendar

/**
 * Fragment which displaying Feeding History.
 */
class FeedingHistoryTimelineFragment :
    FeedingTrackerFragment2(),
    TabProvider,
    BackToTopNavigationProvider.Callback,
    ResultListener,
    ViewBinder,
    ResultCallback {

    /**
     * Bundle keys are prefixed with the class name so they stay apart from other entries; the
     * fragment arguments are copied into loader args and saved state, so all these keys share
     * bundles with foreign ones.
     */
    companion object {
        @JvmField
        val TAG: String = FeedingHistoryTimelineFragment::class.java.name

        @JvmField
        val FILTER_KEY = "$TAG.FILTER"

        @JvmField
        val ARG_START_TIME = "$TAG.FROM_DATE"

        @JvmField
        val ARG_END_TIME = "$TAG.TO_DATE"

        @JvmField
        val ACTIVE_CHILD_KEY = "$TAG.ACTIVE_CHILD"

        @JvmField
        val ARG_PAGE = "$TAG.PAGE"

        @JvmField
        val ARG_PAGE_COUNT = "$TAG.PAGE_COUNT"

        @JvmField
        val SELECTED_DATE_KEY = "$TAG.SELECTED_DATE"

        @JvmField
        val PENDING_SCROLL_KEY = "$TAG.PENDING_SCROLL"

        @JvmField
        val FEED_ITEMS_COUNT_KEY = "$TAG.FEED_ITEMS_COUNT"

        @JvmField
        val ARG_FILTER = "$TAG.FILTER_STATE"

        @JvmField
        val RECOMMENDED_READING_WIDGET_ID_KEY = "$TAG.RECOMMENDED_READING_WIDGET_ID"

        @JvmField
        val OTHER_TOPICS_WIDGET_ID_KEY = "$TAG.OTHER_TOPICS_WIDGET_ID"

        @JvmField
        val SHOW_TOOLTIP_KEY = "$TAG.SHOW_TOOLTIP"

        /**
         * Builds a view intent for link with this fragment as provider data and its custom-tabs
         * connector; when no intent can be built, nothing is started.
         */
        @JvmStatic
        fun openLink(fragment: FeedingHistoryTimelineFragment, link: String) {
            val builder = DeepLinkHandler()
            builder.setUrl(link)
            builder.setProviderData(fragment)
            builder.setCustomTabConfig(fragment.customTabsProvider.customTabsConnector)
            val intent = builder.buildViewIntent(fragment.requireContext())
            if (intent != null) {
                fragment.startActivity(intent)
            }
        }

        /**
         * The page's arguments: the user and child whose history it shows (the ids the loaders
         * read), added to args.
         */
        @JvmStatic
        fun buildArgs(args: Bundle, userLocalId: Long, childLocalId: Long): Bundle {
            // Writes into the given bundle and returns that same bundle, so callers can chain it.
            args.putLong(TrackerActivity.EXTRA_USER_LOCAL_ID, userLocalId)
            args.putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, childLocalId)
            return args
        }
    }

    /**
     * Set in onViewCreated only when content ads are enabled by remote config; while null, the
     * first ad request in onViewCreated is skipped.
     */
    private var adHelper: BaseLoaderHelper? = null

    /**
     * Assigned a RecommendedContentHelper in onViewCreated, which loads daily read status on
     * loader 8.
     */
    var trackerAdHelper: DailyReadStatusLoader.Helper? = null

    /**
     * Passed to startAdLoaders by onTrackerUpdate; its activityType selects the recommended
     * widget, and null counts as type 0.
     */
    var adItem: Activity2? = null

    /**
     * Active child, taken from the host TrackerActivity, saved state or onTrackerUpdate;
     * startAdLoaders returns at once while it is null.
     */
    private var child: Child? = null

    /**
     * The host-supplied interfaces below are resolved in onAttach, so they are ready before
     * onCreate and onViewCreated use them.
     */
    private lateinit var customTabsProvider: CustomTabsProvider

    private lateinit var appbarProvider: AppBarProvider

    private lateinit var backToTopProvider: BackToTopNavigationProvider

    private lateinit var sharedCorrelatorProvider: SharedCorrelatorProvider

    /**
     * Endless-scroll controller attached in onViewCreated; it tracks the current page with 25
     * items per page and loads pages on demand.
     */
    var emptyStateHelper: EndlessScrollHelper? = null

    /**
     * Callbacks for loader 0, created in onViewCreated; being lateinit, startFeedLoader cannot run
     * before the view exists.
     */
    private lateinit var historyCallback: MultiLoaderCallbacks

    var historyState: ActivityStats? = null

    /**
     * Target to scroll to once loaded: MessageRange.start is a page number and end an index within
     * that page; kept under PENDING_SCROLL_KEY across recreation.
     */
    private var pendingPosition: MessageRange? = null

    /**
     * Bound to the view's looper in onViewCreated; HistoryLayoutManager posts message 1 on it and
     * onDestroyView removes that message.
     */
    private var handler: Handler? = null

    /**
     * Registered on FeedingMerged.CONTENT_URI in onViewCreated; onDestroyView unregisters it and
     * drops its pending runnable.
     */
    private var feedObserver: DelayedRefreshObserver? = null

    lateinit var progressView: View

    /**
     * Dismissed when onResult gets what 0; bind only posts a new tooltip while this is null.
     */
    @JvmField var tooltipPopup: AnchoredPopupWindow? = null

    @JvmField var showTooltip = false

    @JvmField var lifecycleHelper: FragmentMessageHandler? = null

    /**
     * Filter requested for the history; never null after onCreate, sent to loader 0 under
     * ARG_FILTER and compared with the running loader's filterState.
     */
    var currentFilter: FilterState? = null

    /**
     * The filter of the history rows shown: the history callbacks set it to currentFilter once they
     * deliver a load, which is also when the rows of the pending date (fromTime) are in the list.
     */
    var appliedFilter: FilterState? = null
        set(value) {
            field = value
            // Marks the pending date as loaded, so HistoryLayoutManager starts posting message 1
            // after layouts while loadedTime equals fromTime.
            loadedTime = fromTime
        }

    private lateinit var list: RecyclerView

    var adapter: FeedingAdapter2? = null

    /**
     * Created in onCreate around ActionTask kind 5 and stopped in onDestroyView, so it outlives a
     * single view only as an object.
     */
    private var refreshScheduler: PeriodicTicker? = null

    /**
     * Requested timeline start time, set by startTrackerLoader; Long.MIN_VALUE means none yet.
     * Saved under EXTRA_TIME.
     */
    var fromTime = Long.MIN_VALUE

    /**
     * Start time whose rows are in the list; equal to fromTime means the requested date is loaded.
     * Long.MIN_VALUE marks nothing loaded and is saved under SELECTED_DATE_KEY.
     */
    var loadedTime = Long.MIN_VALUE

    /**
     * All listeners are unregistered together in onDestroyView.
     */
    val tickCallbacks = ObserverRegistry(TickListener::class.java)

    /**
     * Handed to the adapter; each lifecycle callback calls one of its run methods: onStart
     * runRefresh, onResume runReload, onPause runRetryAlt, onStop runPrivacy, and onDestroyView
     * runRetry before unregisterAll.
     */
    private val lifecycleListeners = RequestActionsFragment()

    val calendar: Calendar = Calendar.getInstance()

    /**
     * Reused by scrollToItem so visibility checks allocate no Rect per call.
     */
    private val visibleRect = Rect()

    /**
     * Position which is revealed once the next layout has completed.
     */
    private var refreshController = RecyclerView.NO_POSITION

    /**
     * Also serves as the endless-scroll listener and the adapter's notice binder.
     */
    val timelineListener = FeedingFragmentListener(this)

    private val adapterCallbacks = FeedingItemCallbacks(this)

    /**
     * Loader 5 callbacks (recommended reading widget).
     */
    private val widgetReadingCallbacks = FeedingLoaderCallbacks2(this, 1)

    /** The item callbacks also load the other-topics widget (loader 6). */
    private val otherTopicsCallbacks: loader2.LoaderCallbacks = adapterCallbacks

    /**
     * Loader 7 callbacks (daily reads).
     */
    private val dailyReadCallbacks = JournalLoaderCallbacks(this, 0)

    /**
     * Loader 1 callbacks, keyed by the user and child local ids.
     */
    private val lastActivityCallbacks = FeedingLoaderCallbacks2(this, 0)

    /**
     * Loader 2 callbacks, keyed by the timeline start time.
     */
    private val positionCallbacks = JournalLoaderCallbacks(this, 1)

    /**
     * Set as the adapter's closeListener.
     */
    private val itemClickListener = FeedingFragmentListener(this)

    /** The calendar row's filter icon: opens the filter dialog (ViewClickDispatcher kind 29). */
    private val viewHandler = ViewClickDispatcher(this, 29)

    /**
     * Returned by getTab, which the date picker's positive-button listener uses.
     */
    private val tooltipListener = FeedingFragmentListener(this)

    /**
     * Skips the refresh while the adapter has neither feed pages nor a feeding header state, so
     * nothing is rebuilt before the first data.
     */
    override fun onDataReady() {
        val adapter = adapter
        if (adapter != null && (!adapter.items.isEmpty() || adapter.feedingState != null)) {
            adapter.refresh()
        }
    }

    /**
     * A child equal to the stored one changes nothing. A different child replaces it, sets the
     * adapter category to its name when that differs, refreshes, and restarts the ad loaders for
     * adItem. A null child keeps the stored child and only sets the category to "Baby" when it
     * differs.
     */
    override fun onTrackerUpdate(child: Child?) {
        val adapter = adapter
        if (child != null) {
            if (!ObjectsCompat.equals(child, this.child)) {
                this.child = child
                if (adapter != null) {
                    val name = child.name
                    val oldName = adapter.category
                    val header = adapter.feedingState
                    val headerMode = adapter.layoutMode
                    if (!ObjectsCompat.equals(oldName, name) || headerMode != adapter.layoutMode) {
                        adapter.feedingState = header
                        adapter.category = name
                        adapter.layoutMode = headerMode
                        adapter.refresh()
                    }
                }
                startAdLoaders(LoaderManager.getInstance(this), adItem)
            }
        } else if (adapter != null) {
            val name = "Baby"
            val oldName = adapter.category
            val header = adapter.feedingState
            val headerMode = adapter.layoutMode
            if (!ObjectsCompat.equals(oldName, name) || headerMode != adapter.layoutMode) {
                adapter.feedingState = header
                adapter.category = name
                adapter.layoutMode = headerMode
                adapter.refresh()
            }
        }
    }

    override fun onResultReceived(requestId: Int, bundle: Bundle?) {
        // 46: the feeding history filter dialog (FeedingHistoryFilterFragment2).
        if (requestId == 46 && bundle != null) {
            val state = bundle.getParcelableCompat(
                "FeedingHistoryFilterDialogFragment.STATE",
                FilterState::class.java
            )
            // Only a changed filter causes work: refreshHistory restarts loader 0 over the pages
            // already loaded, now with the new filter.
            if (currentFilter != state) {
                currentFilter = state
                refreshHistory()
            }
        }
    }

    /**
     * Shows tooltip kind 2 anchored to the given view when FeedingTooltips allows it and no popup
     * exists; the two listeners are called when it is shown and dismissed.
     */
    override fun bind(anchor: View) {
        if (tooltipPopup == null) {
            showTooltip = FeedingTooltips.shouldShow(2, requireContext())
            if (showTooltip) {
                val onShown = PopupReadyListener(this, 0)
                val onDismissed = PopupDismissListener(this, 0)
                FeedingTooltips.ShowTask(anchor, 2, onShown, onDismissed).post()
            }
        }
    }

    /**
     * Does nothing when the row is not bound; when it is bound but none of it is on screen,
     * collapses the app bar with animation to give the list room.
     */
    fun scrollToItem(position: Int) {
        val holder = list.findViewHolderForAdapterPosition(position)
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
    fun scrollToDiscussion(position: MessageRange?, time: Long): Boolean {
        val adapter = adapter
        if (position != null && adapter != null) {
            // feed.pages holds only the loaded page span, so a target page outside
            // firstPageNumber..lastPageNumber returns false without scrolling.
            val feed = adapter.items
            val pageCount = feed.pages.size
            var target = -1
            if (pageCount > 0) {
                val firstPage = feed.firstPageNumber
                val lastPage = feed.lastPageNumber
                val page = position.start
                if (page >= firstPage && page <= lastPage) {
                    val index = position.end
                    if (index == Int.MAX_VALUE) {
                        // Int.MAX_VALUE asks for the last record row. Example: itemCount 60,
                        // footerCount 1 and a visible footer item give 60 - 1 - 1 - 1 = 57.
                        target = adapter.itemCount - adapter.footerCount - 1 - (if (adapter.footerItem.visible) 1 else 0)
                    } else {
                        val pageItems: FeedPage = feed.getPage(page)
                        val size = pageItems.items.size
                        val itemIndex = if (index == Int.MAX_VALUE) size - 1 else index
                        val record = if (itemIndex >= 0 && itemIndex < size) pageItems.getItem(itemIndex) as Activity2 else null
                        if (record != null) {
                            val items = adapter.data
                            // Rows before the record's page: each loaded page before it counts
                            // itemsPerDay (25) rows, plus the header rows. Example: page 3,
                            // firstPage 2, headerCount 1 gives 25 + 1 = 26.
                            val pageStart = (page - firstPage) * adapter.itemsPerDay + adapter.headerCount
                            val comparator = FeedingTimelineAdapter.REVERSE_ORDER as Comparator<Long>
                            // Both searches use the adapter's reverse date order. abs(result + 1)
                            // yields i + 1 for a date found at i and the insertion point
                            // otherwise. Example: found at 2 gives 3, missing with insertion point
                            // 2 gives 2. This adds the day and header rows before the record's
                            // day.
                            val dayOffset = Math.abs(
                                java.util.Collections.binarySearch(adapter.shownDates, adapter.startOfDayMillis(record.startTime), comparator) + 1
                            ) + pageStart
                            val start = Math.abs(java.util.Collections.binarySearch(
                                adapter.headerDates, adapter.startOfDayMillis(record.startTime), comparator
                            ) + 1) + dayOffset + index
                            // Checks at most four rows from the estimate, clipped to the list end,
                            // comparing by identity with the record.
                            val last = Math.min(start + 3, items.size - 1)
                            search@ for (candidate in start..last) {
                                if (record === (items[candidate] as Item).value) {
                                    // A record on the same day as time is the target itself;
                                    // otherwise the nearest day header (view type 17) in the two
                                    // rows above is used.
                                    if (CommonUtils.isSameDay(adapter.calendar, record.startTime, time)) {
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
            // Scrolls to the row above the target; a target of 0 or none found (-1) gives a
            // negative position and returns false.
            val scrollPosition = target - 1
            if (scrollPosition >= 0) {
                val layoutManager = list.layoutManager as LinearLayoutManager?
                if (layoutManager != null) {
                    // A fully visible row needs only the app bar check. Otherwise it is moved to
                    // the top and refreshController lets HistoryLayoutManager run that check after
                    // the next layout.
                    if (scrollPosition >= layoutManager.findFirstCompletelyVisibleItemPosition()
                        && scrollPosition <= layoutManager.findLastCompletelyVisibleItemPosition()
                    ) {
                        scrollToItem(scrollPosition)
                    } else {
                        layoutManager.scrollToPositionWithOffset(scrollPosition, 0)
                        refreshController = scrollPosition
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Starts loader 0 for page and pageCount with currentFilter, on a copy of the fragment
     * arguments.
     */
    fun startFeedLoader(
        manager: LoaderManager,
        forceReload: Boolean,
        page: Int,
        pageCount: Int
    ) {
        val args = Bundle(arguments)
        args.putInt(ARG_PAGE, page)
        args.putInt(ARG_PAGE_COUNT, pageCount)
        args.putParcelable(ARG_FILTER, currentFilter)
        val loader: Loader<*>? = manager.getLoader<Any>(0)
        val changed = if (loader is FeedingLoader) {
            loader.page != page || loader.pageCount != pageCount || loader.filterState != currentFilter
        } else {
            false
        }
        // Restarts when forced or when the running FeedingLoader differs in page, count or filter;
        // otherwise initLoader keeps the existing loader and its data. A loader of another type
        // counts as unchanged.
        if (forceReload or changed) {
            manager.restartLoader(0, args, historyCallback)
        } else {
            manager.initLoader(0, args, historyCallback)
        }
    }

    /**
     * Chooses widget ids from the child's age in months and the record's activity type, then
     * starts loader 5 or 7 and always loader 6, all with one shared args bundle.
     */
    fun startAdLoaders(loaderManager: LoaderManager, record: Activity2?) {
        val child = child ?: return
        val type = if (record != null) record.activityType else 0
        val birthDate = child.birthday
        val now = System.currentTimeMillis()
        // With no birth date the age comes from PhotoTransform.TYPE_ONE. Any value is then clamped
        // to 0..35 months. Example: a 40-month-old child is treated as 35.
        var ageMonths = (if (birthDate != Long.MIN_VALUE) PregnancyTimeline(birthDate, now) else PhotoTransform.TYPE_ONE)
            .currentMonth
        if (ageMonths < 0) {
            ageMonths = 0
        }
        if (ageMonths > 35) {
            ageMonths = 35
        }
        // Used when no related-content slot matches.
        var recommendedWidget = 4138
        // The first slot with a matching type and age in minPosition..maxPosition-1 wins. Example:
        // a 6-month-old and a slot spanning 3 to 12 gives that slot's contentId.
        for (entry in FeedingRelatedContent.RelatedContentSlot.values()) {
            if (entry.type == type
                && ageMonths >= entry.minPosition
                && ageMonths < entry.maxPosition
            ) {
                recommendedWidget = entry.contentId
                break
            }
        }
        val recommendedWidgetId = recommendedWidget.toString()
        // The other-topics widget id depends only on whether OtherTopicsFactory reports an age
        // below 4.
        val otherTopicsWidgetId = (if (FeedingRelatedContent.OtherTopicsFactory(ageMonths).age < 4L) 4129 else 4131).toString()
        val userInfo = presenter.authState
        val args = Bundle()
        args.putString(RECOMMENDED_READING_WIDGET_ID_KEY, recommendedWidgetId)
        args.putString(OTHER_TOPICS_WIDGET_ID_KEY, otherTopicsWidgetId)
        args.putParcelable(Extras.EXTRA_ACCOUNT, userInfo.account)
        // The daily reads (loader 7) are the server's: the account's server user id and the
        // child's server id.
        val userId = userInfo.lastUpdated
        args.putLong(Extras.LAST_UPDATED_KEY, userId)
        args.putLong(Extras.CHILD_SERVER_ID_KEY, child.serverId)
        args.putLong(Extras.BIRTHDAY_KEY, child.birthday)
        args.putBoolean(Extras.SYNC_FLAG_KEY, true)
        args.putBoolean(Extras.EXTRA_REFRESH, true)
        val account = userInfo.account
        // Children under 3 months get loader 5 when the remote-config check passes; everyone else
        // gets loader 7. Example: a 2-month-old with the check passing uses loader 5, a
        // 3-month-old uses loader 7.
        if (ageMonths < 3 && RemoteConfigReader.isNotCategoryOne(requireContext())) {
            val loader: Loader<*>? = loaderManager.getLoader<Any>(5)
            val widgetLoader = loader as AccountTextLoader?
            val restart = widgetLoader != null &&
                (widgetLoader.account != account || widgetLoader.text != recommendedWidgetId || !widgetLoader.ssl)
            // Restarts when the running loader has another account or widget id or its ssl flag is
            // off; with no loader, initLoader creates one.
            if (restart) {
                loaderManager.restartLoader(5, args, widgetReadingCallbacks)
            } else {
                loaderManager.initLoader(5, args, widgetReadingCallbacks)
            }
        } else {
            val loader: Loader<*>? = loaderManager.getLoader<Any>(7)
            val dailyReadLoader = loader as FetchLoader?
            val restart = if (dailyReadLoader != null) {
                // Any difference in user, child, birth date or refresh flag restarts the
                // daily-read loader.
                !(dailyReadLoader.startTime == userId
                    && dailyReadLoader.endTime == child.serverId && dailyReadLoader.refresh
                    && dailyReadLoader.interval == child.birthday)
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
        val otherTopicsLoader = loader as AccountTextLoader?
        val restart = otherTopicsLoader != null &&
            (otherTopicsLoader.account != account || otherTopicsLoader.text != otherTopicsWidgetId || !otherTopicsLoader.ssl)
        // Loader 6 follows the same restart rule with the other-topics id and runs for every age.
        if (restart) {
            loaderManager.restartLoader(6, args, otherTopicsCallbacks)
        } else {
            loaderManager.initLoader(6, args, otherTopicsCallbacks)
        }
    }

    /**
     * Forces loader 0 to reload the loaded page span, for example after a filter change; with no
     * pages loaded it resets the endless-scroll helper instead. Does nothing while detached or
     * before the adapter exists.
     */
    fun refreshHistory() {
        val adapter = adapter
        if (host != null && adapter != null) {
            val feed = adapter.items
            val feedCount = feed.pages.size
            if (feedCount > 0) {
                startFeedLoader(
                    LoaderManager.getInstance(this),
                    true,
                    feed.firstPageNumber,
                    feedCount
                )
            } else {
                emptyStateHelper?.reset()
            }
        }
    }

    /**
     * A position equal to the pending one, or with a page below 1, is ignored; otherwise it is
     * stored and the endless-scroll helper is moved to and loads that page.
     */
    fun setDiscussionPosition(destinationPosition: MessageRange) {
        if (pendingPosition != destinationPosition && destinationPosition != pendingPosition) {
            val page = destinationPosition.start
            if (page >= 1) {
                pendingPosition = destinationPosition
                val controller = emptyStateHelper
                if (controller != null) {
                    controller.page = page
                    controller.loadPage(page)
                }
            }
        }
    }

    /**
     * fromTime is set first so the appliedFilter setter and the layout check compare against the
     * new date. Loader 2 restarts only when a running ActivityRangeLoader has another start time.
     */
    fun startTrackerLoader(manager: LoaderManager, from: Long) {
        fromTime = from
        val loader: Loader<*>? = manager.getLoader<Any>(2)
        val changed = loader is ActivityRangeLoader && loader.startTime != from
        val args = Bundle(arguments)
        args.putLong(TrackerActivity.EXTRA_TIME, from)
        if (changed) {
            manager.restartLoader(2, args, positionCallbacks)
        } else {
            manager.initLoader(2, args, positionCallbacks)
        }
    }

    override fun getSubtitle(): String {
        return "Feeding Tracker | History"
    }

    override fun onResult(what: Int, data: Bundle?) {
        if (what == 0) {
            tooltipPopup?.dismiss()
        }
    }

    /**
     * Handed with the screen view id to the ad loader's onSelected in onViewCreated.
     */
    override fun getLabel(): String = "cbda36b28c35411392cb7a966f3b22dd"

    /**
     * The timeline's screen view: the page's view parameters with its page name.
     */
    override fun onScreenTracked() {
        val params = TrackingManager.buildPageViewParams(this)
        params["Page"] = "Diaper_timeline_view"
        tracker.sendEvent("tools_screen_view", params, null)
    }

    /**
     * The host must provide each of these interfaces; they are used from onCreate onward.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)
        appbarProvider = CommonUtils.requireCallbackHost(this, AppBarProvider::class.java)
        backToTopProvider = CommonUtils.requireCallbackHost(this, BackToTopNavigationProvider::class.java)
        sharedCorrelatorProvider = CommonUtils.requireCallbackHost(this, SharedCorrelatorProvider::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        refreshScheduler = PeriodicTicker(ActionTask(this, 5))

        // The saved filter wins over a fresh one; a bundle without it leaves currentFilter null,
        // which the next step replaces.
        if (savedInstanceState != null) {
            currentFilter =
                AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    ARG_FILTER,
                    FilterState::class.java
                )
        }
        // After onCreate currentFilter is never null.
        if (currentFilter == null) {
            currentFilter = FilterState()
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

    /**
     * Releases everything tied to the view: back-to-top registration, tick listeners, the ticker,
     * lifecycle listeners, the content observer and pending handler messages.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backToTopProvider.unregister(this)
        tickCallbacks.unregisterAll()
        refreshScheduler?.stop()
        lifecycleListeners.runRetry()
        lifecycleListeners.unregisterAll()
        feedObserver?.let {
            requireContext().contentResolver.unregisterContentObserver(it)
            // Dropping the delayed runnable keeps a refresh posted before teardown from running
            // afterwards.
            it.handler.removeCallbacks(it.pendingRunnable)
        }
        handler?.removeMessages(1)
        lifecycleHelper?.clearPendingMessages()
    }

    override fun onPause() {
        super.onPause()
        lifecycleListeners.runRetryAlt()
    }

    override fun onResume() {
        super.onResume()
        lifecycleListeners.runReload()
        lifecycleHelper?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key the arguments use, so onViewCreated reads the start time the
        // same way on first creation and on recreation.
        outState.putLong(TrackerActivity.EXTRA_TIME, fromTime)
        outState.putLong(SELECTED_DATE_KEY, loadedTime)
        outState.putParcelable(ACTIVE_CHILD_KEY, child)
        outState.putParcelable(PENDING_SCROLL_KEY, pendingPosition)
        val controller = emptyStateHelper
        if (controller != null) {
            // Stored under EndlessScrollHelper's key; this bundle is passed to its restoreState in
            // onViewCreated.
            outState.putInt(EndlessScrollHelper.LAST_PAGE_KEY, controller.page)
        }
        val adapter = adapter
        if (adapter != null) {
            val feed = adapter.items
            // The feed goes into the AppCache rather than the bundle. onViewCreated reads it back
            // under the same TAG.
            AppCache.getInstance().put(TAG, feed)
            // The count lets onViewCreated tell whether the cached feed was lost.
            outState.putInt(FEED_ITEMS_COUNT_KEY, feed.getItemCount())
        }
        outState.putBoolean(SHOW_TOOLTIP_KEY, showTooltip)
        outState.putParcelable(ARG_FILTER, currentFilter)
    }

    override fun onStart() {
        super.onStart()
        lifecycleListeners.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        lifecycleListeners.runPrivacy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Mutable because, on first creation, the arguments replace it as the source of the start
        // time.
        var savedState = savedInstanceState
        val context = view.context
        val resources = context.resources

        lifecycleHelper = FragmentMessageHandler(this, 0)
        list = view.findViewById(android.R.id.list)
        progressView = view.findViewById(android.R.id.progress)
        // Looper.myLooper() is non-null on the main thread, where views are created.
        handler = Handler(Looper.myLooper()!!)

        // Inner layout manager so it can read fromTime, loadedTime, handler and refreshController
        // after each layout.
        val layoutManager: LinearLayoutManager = HistoryLayoutManager(context)
        layoutManager.recycleChildrenOnDetach = true
        val list = list
        list.layoutManager = layoutManager
        list.setHasFixedSize(false)

        list.addItemDecoration(SpacingItemDecoration(context))
        list.addItemDecoration(FeedingItemDecoration(resources))
        list.addItemDecoration(InsetDividerDecoration(context, 14))
        AdUtils.addDebugInfo(list)

        // Width and start margin of the swipe-revealed delete button.
        val deleteWidth = resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_width)
        val deleteMargin = resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_margin_start)
        SwipeActionCallback(
            context,
            deleteWidth,
            deleteMargin,
            this,
            list,
            1
        ).attachToRecyclerView()

        // With the fixed top banner on, the list's ads take the bottom slot.
        val fixedTopBannerAdEnabled = RemoteConfigReader.getProvider(context).isFeedingHistoryTopBannerAdEnabled
        val helper: BaseLoaderHelper?
        if (RemoteConfigReader.getProvider(context).isFeedingHistoryContentAdEnabled) {
            // Banner-design ads or native ads: the choice the editors make (BaseFeedingEditFragment).
            val bannerAds = !RemoteConfigReader.isSetting49Enabled(context)
            val adLoader: ActionListener
            if (bannerAds) {
                val loaderManager = LoaderManager.getInstance(this)
                val provider = sharedCorrelatorProvider.getSharedCorrelatorProvider()
                val bannerHelper = FeedBottomAdLoader(context, this, fixedTopBannerAdEnabled, loaderManager, provider)
                adLoader = bannerHelper
                helper = bannerHelper
            } else {
                val backfill = RemoteConfigReader.getProvider(context).isBannerNativeAdsBannerBackfillEnabled
                val loaderManager = LoaderManager.getInstance(this)
                val provider = sharedCorrelatorProvider.getSharedCorrelatorProvider()
                val imageLoader = BitmapShaders.getImageLoader(this)
                val nativeHelper = FeedTopAdLoader(context, imageLoader, this, fixedTopBannerAdEnabled, loaderManager, provider)
                nativeHelper.backfilled = backfill
                adLoader = nativeHelper
                helper = nativeHelper
            }
            adLoader.setUnitId(Ad.TRACKER_HISTORY_AD_UNIT)
            adLoader.onCancel()
            // Requests carry this screen's tracking ids.
            adLoader.onSelected(getLabel(), getScreenViewId())
        } else {
            helper = null
        }
        adHelper = helper

        val currentHelper = adHelper
        // Only a native-ad helper supplies a strategy to the adapter; banner or no ads pass null.
        val strategy: NativeAdStrategy? = if (currentHelper is BaseNativeAdFragment) {
            currentHelper.adStrategy
        } else {
            null
        }
        val imageLoader = BitmapShaders.getImageLoader(this)
        val adapter = FeedingAdapter2(context, adapterCallbacks, lifecycleListeners, strategy, FlagsParcel(), imageLoader)
        // scrollToDiscussion counts rows per page with itemsPerDay, and the scroll helper's page
        // size below is also 25.
        adapter.itemsPerDay = 25
        adapter.closeListener = itemClickListener
        adapter.paywallOwner = adapterCallbacks
        adapter.noticeBinder = timelineListener
        adapter.noticeHost = viewHandler
        adapter.headerBinder = this
        // Uses loader 8 through LoaderManager; results refresh the adapter via sectionExtra.
        trackerAdHelper = RecommendedContentHelper(context, this, LoaderManager.getInstance(this))
        list.adapter = adapter
        this.adapter = adapter

        // The host's current child wins; saved state is used only when the host has none, and only
        // then is showTooltip restored.
        val activeChild = (host as? TrackerActivity)?.target
        if (activeChild != null) {
            child = activeChild
        } else if (savedState != null) {
            child = AppHelpers.getParcelableCompat(savedState, ACTIVE_CHILD_KEY, Child::class.java)
            showTooltip = savedState.getBoolean(SHOW_TOOLTIP_KEY)
        }
        // Cached feed pages from onSaveInstanceState are reused only on recreation, never on first
        // creation.
        @Suppress("UNCHECKED_CAST")
        val cachedFeed = if (savedState != null) AppCache.getInstance().get(TAG) as FeedPageCache? else null
        if (cachedFeed != null) {
            adapter.setSelected(cachedFeed)
        }
        // A pending scroll survives recreation only through saved state.
        pendingPosition = if (savedState != null) {
            AppHelpers.getParcelableCompat(savedState, PENDING_SCROLL_KEY, MessageRange::class.java)
        } else {
            null
        }

        // historyCallback needs this controller and the adapter, so it is built right after them.
        val controller = EndlessScrollHelper.attachWithLoader(list, null, timelineListener)
        emptyStateHelper = controller
        controller.itemsPerPage = 25
        controller.restoreState(savedState)
        historyCallback = MultiLoaderCallbacks(this, adapter, controller, 1)
        val loaderManager = LoaderManager.getInstance(this)
        // Loader 0 is only reattached here when the LoaderManager kept it; otherwise it waits for
        // startFeedLoader.
        if (loaderManager.getLoader<Any>(0) != null) {
            loaderManager.initLoader(0, null, historyCallback)
        }
        // On first creation the fragment arguments act as saved state, so a date passed in
        // EXTRA_TIME is used as the start time.
        if (savedState == null) {
            savedState = arguments
        } else {
            loadedTime = savedState.getLong(SELECTED_DATE_KEY, Long.MIN_VALUE)
            // The feed itself is kept in the AppCache and only its count goes into the bundle. A
            // positive saved count with an empty feed means the cached feed was lost. Resetting
            // loadedTime then lets the position result scroll and load again.
            if (savedState.getInt(FEED_ITEMS_COUNT_KEY) > 0 && adapter.items.isEmpty()) {
                loadedTime = Long.MIN_VALUE
            }
        }
        // Missing time falls back to now. Example: arguments with no EXTRA_TIME give
        // Long.MIN_VALUE, so loader 2 starts from System.currentTimeMillis().
        val selectedTime = savedState?.getLong(TrackerActivity.EXTRA_TIME, Long.MIN_VALUE) ?: Long.MIN_VALUE
        startTrackerLoader(loaderManager, if (selectedTime == Long.MIN_VALUE) System.currentTimeMillis() else selectedTime)

        // Absent ids read as -1.
        val args = Bundle(arguments)
        val userLocalId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
        val childLocalId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
        val loader: Loader<*>? = loaderManager.getLoader<Any>(1)
        val lastActivityLoader = loader as ActivityHistoryLoader?
        val restart = lastActivityLoader != null &&
            (lastActivityLoader.mStartTime != userLocalId || lastActivityLoader.mEndTime != childLocalId)
        // Restarts loader 1 only when a kept ActivityHistoryLoader was for another user or child.
        if (restart) {
            loaderManager.restartLoader(1, args, lastActivityCallbacks)
        } else {
            loaderManager.initLoader(1, args, lastActivityCallbacks)
        }

        val helperToLoad = adHelper
        // Both ad helpers built above are ActionListeners, so this cast holds for any non-null
        // helper.
        if (helperToLoad != null) {
            (helperToLoad as ActionListener).onRetry()
        }

        // Feeding data changes at FeedingMerged.CONTENT_URI trigger a delayed refresh through this
        // observer.
        val observer = DelayedRefreshObserver(this)
        feedObserver = observer
        context.contentResolver.registerContentObserver(FeedingMerged.CONTENT_URI, false, observer)
        backToTopProvider.register(this)
        // Listeners added to a date picker are not restored with it, so a picker the fragment
        // manager recreated gets its positive-button listener (this screen's getTab) again.
        val datePicker = childFragmentManager.findFragmentByTag("I9.d")
        if (datePicker is MaterialDatePicker<*>) {
            ConfigHelpers.attachPositiveClickListener(datePicker)
        }
    }

    override fun onResultCancelled(requestCode: Int, args: Bundle?) {
        // Do nothing
    }

    override fun getTab(position: Int): DateSetListener {
        return tooltipListener
    }

    /**
     * Page 1 loaded: scrolls to the top in place. Otherwise asks for page 1, index 0, through
     * setDiscussionPosition.
     */
    override fun onBackToTopClick() {
        // Will perform scroll to top only for non-empty list.
        val adapter = adapter
        if (adapter != null) {
            val feed = adapter.items
            if (feed.pages.size > 0) {
                if (feed.firstPageNumber == 1) {
                    val list = list
                    val firstVisible =
                        (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Jumping to row 5 first keeps the smooth scroll short when the list is far
                    // down; example: first visible row 40 jumps to 5, then glides to 0.
                    if (firstVisible > 5) {
                        list.scrollToPosition(5)
                    }
                    list.smoothScrollToPosition(0)
                } else {
                    setDiscussionPosition(MessageRange(1, 0))
                }
            }
        }
    }

    /**
     * Runs fragment work after every completed layout, when row positions are final.
     */
    private inner class HistoryLayoutManager(context: Context) :
        LinearLayoutManager(context) {

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            val currentHandler = handler
            // While the requested date is loaded, each layout posts message 1 after 250 ms.
            if (loadedTime == fromTime && currentHandler != null) {
                currentHandler.sendEmptyMessageDelayed(1, 250L)
            }
            val refreshController = refreshController
            // refreshController is cleared before scrolling, so the app bar check runs once per
            // queued scroll.
            if (refreshController != RecyclerView.NO_POSITION) {
                this@FeedingHistoryTimelineFragment.refreshController = RecyclerView.NO_POSITION
                scrollToItem(refreshController)
            }
        }
    }

    /**
     * Feeds daily read status from loader 8 into the adapter's sectionExtra.
     */
    private class RecommendedContentHelper(
        context: Context,
        private val fragment: FeedingHistoryTimelineFragment,
        loaderManager: LoaderManager
    ) : DailyReadStatusLoader.Helper(context, loaderManager, 8) {

        override fun onDailyReadStatus(content: DailyReadStatus?) {
            val adapter = fragment.adapter
            // Refreshes only when a different status object arrives, compared by identity.
            if (adapter != null && adapter.sectionExtra !== content) {
                adapter.sectionExtra = content
                adapter.refresh()
            }
        }
    }
}
