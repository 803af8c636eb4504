/*
 * Shows a user's feeding journal as a paged RecyclerView timeline. The rows come from loader 0
 * (FeedingLoader through MultiLoaderCallbacks), and EndlessScrollHelper asks for more pages as the
 * list scrolls. Loaders 1, 2, 4 and 6 supply the other data, and a content observer on
 * JournalMerged.CONTENT_URI triggers delayed refreshes. The date range comes from the account's
 * saved time-range option, and filterState comes from saved state, arguments or the filter dialog
 * result; both feed into the loader's arguments. onAttach must run before onViewCreated so the
 * host callbacks exist, and onCreate must settle filterState before any page load reads it. Native
 * ads, a one-off tooltip and scroll-to-entry requests are layered on the same adapter.
 */
package com.zennezo.ui.feeding

import com.zennezo.auth.AccountInfo
import app.adapter2.Item
import app.tracking4.TrackingManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.DeepLinkHandler
import app.dialog2.ResultCallback
import app.dialog2.ActionTask
import com.google.android.material.datepicker.MaterialDatePicker
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.NavigationUtils
import android.widget.PopupWindow
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.FeedingDelegateHolder
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.HeaderProvider
import com.zennezo.ui.fragment.DatePickerClickListener
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.fragment.ResultListener
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.ObserverRegistry
import app.decor.SpacingItemDecoration
import app.decor.ViewTypeDividerDecoration
import app.activity.Activity2
import com.zennezo.content.model.community.UserDataCache
import app.feed.model.FeedPageCache
import app.community2.DelayedRefreshObserver
import app.helpers.getParcelableCompat
import app.imageloader.BitmapShaders
import app.view.insets.setupRecyclerInsets
import app.consent.util.IntentActions
import app.community2.MultiLoaderCallbacks
import app.breastfeeding.JournalModeLoader
import com.zennezo.ui.fragment.AppCache
import app.sync2.JournalMerged
import java.util.Calendar
import java.util.Collections
import java.util.Objects
import loader2.LoaderCallbacks

/**
 * Each interface method below is called by the host, the adapter or a helper; the fragment itself
 * keeps only list, paging, range and tooltip state.
 */
class JournalHistoryTimelineFragment : JournalTool(), FeedingDelegateHolder, BackToTopNavigationProvider.Callback, HeaderProvider, ViewBinder,
    ResultCallback, ResultListener {
    lateinit var list: RecyclerView
    var adapter: FeedingTimelineAdapter? = null
    /**
     * Day shown by the screen, in millis. It is taken from EXTRA_TIME or the current time in
     * onViewCreated and saved under EXTRA_TIME. Long.MIN_VALUE means not set yet.
     */
    var currentDate = Long.MIN_VALUE
    /**
     * Restored from KEY_SELECTED_DATE, but reset to Long.MIN_VALUE when the saved feed had items
     * and the restored adapter is empty.
     */
    var selectedTime = Long.MIN_VALUE
    /**
     * Built in onCreate and stopped in onDestroyView, so it lives across view recreation.
     */
    var timer: PeriodicTicker? = null
    val observers: ObserverRegistry = ObserverRegistry(TickListener::class.java)
    /**
     * Receives every lifecycle step: runRefresh in onStart, runReload in onResume, runRetryAlt in
     * onPause, runPrivacy in onStop, and runRetry then unregisterAll in onDestroyView.
     */
    val lifecycleHelper: RequestActionsFragment = RequestActionsFragment()
    var nativeAdHelper: NativeAdFeedAdapter? = null
    lateinit var customTabsProvider: CustomTabsProvider
    lateinit var backToTopProvider: BackToTopNavigationProvider
    lateinit var sharedCorrelatorProvider: CorrelatorProviderHost
    var pageLoader: EndlessScrollHelper? = null
    lateinit var historyCallback: MultiLoaderCallbacks
    val calendar: Calendar = Calendar.getInstance()
    var scrollHelper: ActivityStats? = null
    @JvmField
    var pendingDiscussion: MessageRange? = null
    /**
     * Handles only MSG_TOOLTIP_AUTO_DISMISS, which it answers by dismissing the tooltip;
     * onDestroyView removes its queued messages.
     */
    var handler: Handler? = null
    var contentObserver: DelayedRefreshObserver? = null
    lateinit var progressView: View
    var tooltipPopup: AnchoredPopupWindow? = null
    /**
     * Set from FeedingTooltips.shouldShow in bind, cleared when the popup is dismissed, and
     * carried across recreation under KEY_SHOW_TOOLTIP.
     */
    var showTooltip: Boolean = false
    var fragmentHandler: FragmentMessageHandler? = null

    /**
     * The timelines' tooltip (FeedingTooltips 2): its popup is kept, and message 0 (onResult)
     * dismisses it five seconds after it shows; dismissing it forgets the popup.
     */
    val tooltipShown = SelectionListener { popup ->
        tooltipPopup = popup
        fragmentHandler?.sendWithBundleDelayed(null, 0, 5000L)
    }
    val tooltipDismissed = PopupWindow.OnDismissListener {
        showTooltip = false
        // Drops the queued five-second message so it cannot fire after this popup is already gone.
        fragmentHandler?.removeMessages(0)
        tooltipPopup = null
    }
    /**
     * In onCreate the saved state wins, then the EXTRA_FILTER_STATE argument, then a default
     * FilterState. onResultReceived may later replace it with the dialog's value.
     */
    var filterState: FilterState? = null
    /**
     * Screen tracking runs only while this is non-null; see isScreenTrackable and onScreenTracked.
     */
    var section: String? = null
    /** The journal mode of the account (JournalModeResponse.mode: 1 pregnancy, 2 born baby, 0 other). */
    var mode: Int = 0
    var pageCount: Int = 0
    /**
     * Start and end of the current day, computed in onViewCreated.
     */
    var todayRange: Pair<Long, Long>? = null
    /**
     * Range bounds handed to loadHistory by reloadFeed. Long.MIN_VALUE is the unset value, and
     * "All time" passes it for both ends.
     */
    var fromDate = Long.MIN_VALUE
    var toDate = Long.MIN_VALUE
    /**
     * accountCallbacks serves loader 4 (journal mode by account), and adapterListener below serves
     * loader 6.
     */
    val accountCallbacks = JournalLoaderCallbacks3(this, 1)
    val feedCallbacks = JournalDateRangeCallbacks(this)
    val feedListener = JournalTimelineCallbacks(this)
    val holderListener = JournalActionListener(this, 3)
    val adapterListener = JournalLoaderCallbacks3(this, 0)
    // TrackerLoaderCallbacks2 are the project's loader callbacks (LoaderCallbacks); androidx's LoaderManager runs them.
    val itemClickListener = TrackerLoaderCallbacks2(this, 1)
    /**
     * itemClickListener serves loader 2 (the ActivityRangeLoader for currentDate), and
     * childLoaderCallbacks serves loader 1.
     */
    val childLoaderCallbacks = TrackerLoaderCallbacks2(this, 0)

    /**
     * adLoaderCallbacks, holderListener, viewClickListener and viewHolderListener become the
     * adapter's closeListener, dateListener, clickHandler and headerListener in onViewCreated.
     */
    val adLoaderCallbacks = JournalActionListener(this, 4)
    /**
     * feedingDelegate is what getFeedingDelegate hands out. timeRangeListener receives every range
     * chosen in selectLastDays and onViewCreated.
     */
    val feedingDelegate = JournalDateRangeCallbacks(this)
    val timeRangeListener = JournalTimelineCallbacks(this)
    val viewClickListener = ViewClickDispatcher(this, 12)
    val viewHolderListener = JournalActionListener(this, 5)
    /** Swipe-to-repeat on a row (SwipeActionCallback variant 0) hands the row's position here. */
    val pickerCallback = JournalActionListener(this, 6)

    /**
     * restartLoader drops the previous loader's result, so the journal mode is loaded again for
     * the new account.
     */
    override fun onAccountChanged(accountInfo: AccountInfo, cached: UserDataCache) {
        val loaderManager = LoaderManager.getInstance(this)
        val args = Bundle(1)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, cached.account)
        loaderManager.restartLoader(4, args, accountCallbacks)
    }

    override fun isScreenTrackable() = super.isScreenTrackable() && section != null

    override fun getSubtitle(): String = "Journal_timeline_view"

    override fun getFeedingDelegate(): RangeListener = feedingDelegate

    /**
     * The event carries the theme name (dark or light), the section and the shared page fields; a
     * null section sends nothing.
     */
    override fun onScreenTracked() {
        val section = this.section
        if (section != null) {
            val tracker = this.tracker
            val tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            val screenMap = LinkedHashMap<String, String?>()
            screenMap["internal_tactic"] = tactic
            screenMap["internal_section"] = section
            TrackingManager.putPageFields(screenMap, this)
            tracker.sendEvent("tools_journal_timeline_view_screen_view", screenMap, null)
        }
    }

    /**
     * Runs for each bound anchor view but tries to show tooltip 2 only while no popup is held, and
     * asks shouldShow again each time.
     */
    override fun bind(itemView: View) {
        if (tooltipPopup == null) {
            showTooltip = FeedingTooltips.shouldShow(2, requireContext())
            if (showTooltip) {
                FeedingTooltips.ShowTask(
                    itemView,
                    2,
                    tooltipShown,
                    tooltipDismissed
                ).post()
            }
        }
    }

    /**
     * An empty feed is left alone; only loaded pages are reloaded.
     */
    override fun onDataReady() {
        val pager = this.adapter
        if (pager != null && !pager.items.isEmpty()) {
            pager.reloadItems()
        }
    }

    /**
     * When page 1 is loaded, the list scrolls up in place. From row 200, for example, it jumps to
     * row 5 first so the smooth scroll covers only five rows. Otherwise it requests page 1 with a
     * pending scroll to its first row. A feed with no pages does nothing.
     */
    override fun onBackToTopClick() {
        val pager = this.adapter ?: return
        val feed = pager.items
        if (feed.pages.size > 0) {
            if (feed.firstPageNumber == 1) {
                val layoutManager = list.layoutManager as LinearLayoutManager
                if (layoutManager.findFirstVisibleItemPosition() > 5) {
                    list.scrollToPosition(5)
                }
                list.smoothScrollToPosition(0)
                return
            }
            setPendingDiscussion(MessageRange(1, 0))
        }
    }

    override fun onResultCancelled(requestCode: Int, args: Bundle?) {
    }

    /**
     * Finds the row of the entry named by range and scrolls to the row just above it. It returns
     * true only when that row is 0 or greater. It first estimates the row from page and day
     * counts, then looks for the same entry object in the next five rows.
     */
    fun scrollToPendingItem(range: MessageRange?, time: Long): Boolean {
        val pager = this.adapter
        if (range != null && pager != null) {
            val adapter = pager.items
            val userPosition: Int = run findPosition@{
                // No loaded pages, or a page outside the loaded span, cannot be mapped to a row.
                if (adapter.pages.size <= 0) {
                    return@findPosition -1
                }
                val mStartAdapter: Int = adapter.firstPageNumber
                val mEndAdapter: Int = adapter.lastPageNumber
                val messageId = range.start
                if (messageId < mStartAdapter || messageId > mEndAdapter) {
                    return@findPosition -1
                }
                val messageOffset = range.end
                // Int.MAX_VALUE targets the last content row, before the footers and the visible
                // footer item. With 100 rows, one footer and the footer item visible, that row is
                // 97.
                if (messageOffset == Int.MAX_VALUE) {
                    return@findPosition pager.data.size - pager.footerCount - 1 -
                            (if (pager.footerItem.visible) 1 else 0)
                }
                val eventsAdapter = adapter.getPage(messageId)
                val eventCount = eventsAdapter.items.size
                val eventPosition = if (messageOffset == Int.MAX_VALUE)
                    eventCount - 1
                else
                    messageOffset
                // An offset outside the page's items gives no entry and therefore -1.
                val eventItem = if (eventPosition >= 0 && eventPosition < eventCount)
                    eventsAdapter.getItem(eventPosition) as Activity2?
                else
                    null
                if (eventItem == null) {
                    return@findPosition -1
                }
                val list = pager.data
                // Rows before this page: for page 3 with first page 2, dayStride 25 and one header
                // row, the base is 26.
                val adapterItem = (messageId - mStartAdapter) * pager.dayStride + pager.headerCount
                val providedDay = pager.startOfDay(eventItem.startTime)
                // With REVERSE_ORDER, binarySearch gives i for a found day and -(insertion)-1 for
                // a missing one. abs(r+1) therefore yields i+1 or the insertion point. In [d3, d2,
                // d1], finding d2 at index 1 adds 2 rows.
                val daysPosition = Math.abs(
                    Collections.binarySearch(
                        pager.dayStamps,
                        providedDay,
                        FeedingTimelineAdapter.REVERSE_ORDER
                    ) + 1
                ) + adapterItem
                val currentDay = pager.startOfDay(eventItem.startTime)
                // The header stamps are counted the same way, and the row offset within the page
                // is added. Continuing the example: 26 + 2 + 1 + offset 4 gives 33, and rows 33 to
                // 38 are scanned.
                var offset = Math.abs(Collections.binarySearch(
                    pager.headerStamps,
                    currentDay,
                    FeedingTimelineAdapter.REVERSE_ORDER
                ) + 1) + daysPosition + messageOffset
                val last = Math.min(offset + 5, list.size - 1)
                while (offset <= last) {
                    // Compares by identity, so only the same Activity2 instance held by the row
                    // matches, not an equal copy.
                    if (eventItem === (list[offset] as Item).value) {
                        // An entry on the same day as time is returned directly; otherwise a
                        // nearby row of view type 10 is looked for.
                        if (CommonUtils.isSameDay(pager.calendar, eventItem.startTime, time)) {
                            return@findPosition offset
                        }
                        // Walk back from the entry looking for a stats row
                        var header = offset
                        while (header >= Math.max(0, header - 2)) {
                            if ((list[header] as Item).getViewType() == 10) {
                                return@findPosition header
                            }
                            header--
                        }
                    }
                    offset++
                }
                -1
            }
            // A match at row 0, or no match (-1), gives a negative position, and the method
            // returns false.
            val position = userPosition - 1
            if (position >= 0) {
                val rm = list.layoutManager as LinearLayoutManager?
                if (rm != null && (position < rm.findFirstCompletelyVisibleItemPosition() ||
                            position > rm.findLastCompletelyVisibleItemPosition())
                ) {
                    rm.scrollToPositionWithOffset(position, 0)
                }
                return true
            }
        }
        return false
    }

    /**
     * Copies the fragment's arguments and adds range, page span and filter for loader 0. An
     * existing FeedingLoader with other parameters is restarted, as is any loader when forceReload
     * is set. Otherwise initLoader reuses the existing loader and its result, or creates one when
     * none exists.
     */
    fun loadHistory(
        session: LoaderManager,
        forceReload: Boolean,
        startPage: Int,
        pageCount: Int,
        fromDate: Long,
        toDate: Long
    ) {
        val args = Bundle(arguments)
        args.putLong(KEY_FROM_DATE, fromDate)
        args.putLong(KEY_TO_DATE, toDate)
        args.putInt(KEY_PAGE, startPage)
        args.putInt(KEY_PAGE_COUNT, pageCount)
        args.putParcelable(KEY_FILTER_STATE, filterState)
        val lc: Loader<*>? = session.getLoader<Any>(0)
        val changed = if (lc is FeedingLoader) {
            !(lc.fromDate == fromDate && lc.toDate == toDate && lc.page == startPage &&
                    lc.pageCount == pageCount && lc.filterState == filterState)
        } else {
            false
        }
        if (forceReload || changed) {
            session.restartLoader(0, args, historyCallback)
        } else {
            session.initLoader(0, args, historyCallback)
        }
    }

    /**
     * Reloads the whole loaded span. With pages 3 to 5 loaded, for example, it reloads 3 pages
     * starting at page 3. With none loaded it asks for page 1. It does nothing without a host or
     * adapter.
     */
    fun reloadFeed() {
        val pager = this.adapter
        if (host != null && pager != null) {
            val adapter = pager.items
            val count = adapter.pages.size
            if (count > 0) {
                val session = LoaderManager.getInstance(this)
                loadHistory(session, true, adapter.firstPageNumber, count, fromDate, toDate)
                return
            }
            pageLoader?.loadPage(1)
        }
    }

    /**
     * Repeating the current target does nothing. Pages are numbered from 1, so a start below 1 is
     * ignored.
     */
    fun setPendingDiscussion(range: MessageRange) {
        if (Objects.equals(pendingDiscussion, range) || Objects.equals(range, pendingDiscussion)) {
            return
        }
        val start = range.start
        if (start < 1) {
            return
        }
        this.pendingDiscussion = range
        // The page loader is moved to the target page before loading, so paging continues from
        // there.
        pageLoader?.let {
            it.page = start
            it.loadPage(start)
        }
    }

    /**
     * Both ends keep the current time of day. Examples: 0 or 1 give from = to = now; -1 gives now
     * minus one day for both; 7 gives from = six days back; 30 gives from = 29 days back.
     */
    fun selectLastDays(daysToSelect: Int) {
        val currentTime = System.currentTimeMillis()
        calendar.timeInMillis = currentTime
        if (daysToSelect == -1) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        val toTime = calendar.timeInMillis
        if (daysToSelect > 1) {
            calendar.add(Calendar.DAY_OF_YEAR, 1 - daysToSelect)
        }
        val fromTime = calendar.timeInMillis
        timeRangeListener.onRangeChanged(fromTime, toTime)
    }

    override fun onResult(dialogId: Int, data: Bundle?) {
        // Message 0 is the five-second timer started when the tooltip shows.
        if (dialogId == 0) {
            tooltipPopup?.dismiss()
        }
    }

    /**
     * Also passed as the ad label to the native ad helper in onViewCreated.
     */
    override fun getLabel(): String = "YOUR_AD_UNIT_ID"

    override fun getCategory(): String = "journal_timeline"

    /**
     * The host must provide these three callbacks. They are resolved here, before onViewCreated,
     * onDestroyView and openCustomTab read them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)
        backToTopProvider = CommonUtils.requireCallbackHost(this, BackToTopNavigationProvider::class.java)
        sharedCorrelatorProvider = CommonUtils.requireCallbackHost(this, CorrelatorProviderHost::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timer = PeriodicTicker(ActionTask(this, 6))
        if (savedInstanceState != null) {
            filterState = savedInstanceState.getParcelableCompat(KEY_FILTER_STATE, FilterState::class.java)
        }
        // KEY_FILTER_STATE and EXTRA_FILTER_STATE hold the same string, so both look up the same
        // key.
        arguments?.let {
            if (filterState == null) filterState =
                it.getParcelableCompat(EXTRA_FILTER_STATE, FilterState::class.java)
        }
        if (filterState == null) {
            filterState = FilterState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624176, container, false)
    }

    /**
     * Undoes what onViewCreated registered: back-to-top, the content observer and its pending
     * delayed refresh, and queued tooltip messages. The timer is stopped too.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backToTopProvider.unregister(this)
        observers.unregisterAll()
        timer?.stop()
        lifecycleHelper.runRetry()
        lifecycleHelper.unregisterAll()
        contentObserver?.let {
            requireContext().contentResolver.unregisterContentObserver(it)
            it.handler.removeCallbacks(it.pendingRunnable)
        }
        handler?.removeMessages(MSG_TOOLTIP_AUTO_DISMISS)
        fragmentHandler?.clearPendingMessages()
    }

    override fun onPause() {
        super.onPause()
        lifecycleHelper.runRetryAlt()
    }

    override fun onResume() {
        super.onResume()
        nativeAdHelper?.onRetry()
        lifecycleHelper.runReload()
        fragmentHandler?.resume()
    }

    /**
     * The feed itself goes into the process-wide AppCache under TAG, and only its item count goes
     * into the bundle. onViewCreated uses that count to spot a feed lost from the cache.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(TrackerActivity.EXTRA_TIME, currentDate)
        outState.putLong(KEY_SELECTED_DATE, selectedTime)
        outState.putParcelable(KEY_PENDING_SCROLL, pendingDiscussion)
        // Saved under LAST_PAGE_KEY; EndlessScrollHelper.restoreState is handed this same bundle
        // in onViewCreated.
        pageLoader?.let {
            outState.putInt(EndlessScrollHelper.LAST_PAGE_KEY, it.page)
        }
        adapter?.let {
            val feed = it.items
            AppCache.getInstance().put(TAG, feed)
            outState.putInt(KEY_FEED_ITEMS_COUNT, feed.getItemCount())
        }
        outState.putBoolean(KEY_SHOW_TOOLTIP, showTooltip)
        outState.putParcelable(KEY_FILTER_STATE, filterState)
    }

    override fun onStart() {
        super.onStart()
        lifecycleHelper.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        lifecycleHelper.runPrivacy()
    }

    /**
     * Order matters here. The ad helper is built before the adapter, which takes its strategy. The
     * adapter and the scroll helper exist before historyCallback, which needs both. The loaders
     * start only after the time range and currentDate are known.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var state: Bundle? = savedInstanceState
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val resources = context.resources

        fragmentHandler = FragmentMessageHandler(this, 0)
        list = view.findViewById(android.R.id.list)
        progressView = view.findViewById(android.R.id.progress)
        // Created on the thread creating the view, so the tooltip is dismissed on that thread.
        handler = Handler(Looper.myLooper()!!) { message ->
            if (message.what == MSG_TOOLTIP_AUTO_DISMISS) {
                tooltipPopup?.dismiss()
                true
            } else {
                false
            }
        }
        if (savedInstanceState != null) {
            showTooltip = savedInstanceState.getBoolean(KEY_SHOW_TOOLTIP)
        }

        // End of day is taken before start of day because both calls change the shared calendar in
        // place.
        calendar.timeInMillis = System.currentTimeMillis()
        CommonUtils.setToEndOfDay(calendar)
        val endDate = calendar.timeInMillis
        CommonUtils.setToStartOfDay(calendar)
        val startDate = calendar.timeInMillis
        todayRange = Pair(startDate, endDate)

        val account = currentRequest
        if (account.hasAccount()) {
            // An empty option leaves the range unset. An option not listed below throws
            // UnsupportedOperationException.
            val timeRangeOption = account.getString(JOURNAL_TIMELINE_TIME_RANGE_OPTION_PREFERENCE, "")!!
            if (timeRangeOption.isNotEmpty()) {
                // Custom bounds are read first so the "Custom" branch can pass them on; missing
                // values stay Long.MIN_VALUE.
                if (timeRangeOption == "Custom") {
                    val userAccount = account.account
                    fromDate = account.getLong(
                        Long.MIN_VALUE,
                        userAccount,
                        JOURNAL_TIMELINE_CUSTOM_SELECT_FROM_DATE_VALUE_PREFERENCE
                    )
                    toDate = account.getLong(
                        Long.MIN_VALUE,
                        userAccount,
                        JOURNAL_TIMELINE_CUSTOM_SELECT_TO_DATE_VALUE_PREFERENCE
                    )
                }
                when (timeRangeOption) {
                    "Today" -> selectLastDays(0)
                    "Yesterday" -> selectLastDays(-1)
                    "SevenDays" -> selectLastDays(7)
                    "ThirtyDays" -> selectLastDays(30)
                    "All time" -> timeRangeListener.onRangeChanged(Long.MIN_VALUE, Long.MIN_VALUE)
                    "Custom" -> timeRangeListener.onRangeChanged(fromDate, toDate)
                    else -> throw UnsupportedOperationException()
                }
            }
        }

        val imageLoader = BitmapShaders.getImageLoader(this)
        val layoutManager = object : LinearLayoutManager(context) {}
        // Rows go back to the shared pool when the list is detached, rather than staying with this
        // layout manager.
        layoutManager.recycleChildrenOnDetach = true
        list.layoutManager = layoutManager
        list.setHasFixedSize(false)
        list.addItemDecoration(SpacingItemDecoration(context))
        list.addItemDecoration(
            FeedingItemDecoration(
                resources.getDimensionPixelSize(2131165587),
                resources.getDimensionPixelSize(2131165586),
                resources.getDimensionPixelSize(2131165591),
                resources.getDimensionPixelSize(2131165593),
                resources.getDimensionPixelSize(2131165592),
                resources.getDimensionPixelSize(2131165590),
                resources.getDimensionPixelSize(2131165589),
                resources.getDimensionPixelSize(2131165588)
            )
        )
        list.addItemDecoration(ViewTypeDividerDecoration(context, 14))
        setupRecyclerInsets(list)

        AdUtils.addDebugInfo(list)

        SwipeActionCallback(
            context,
            resources.getDimensionPixelSize(2131165584),
            resources.getDimensionPixelSize(2131165583),
            this,
            list,
            0
        ).attachToRecyclerView()

        val adHelper: NativeAdFeedAdapter?
        if (RemoteConfigReader.getProvider(context).isJournalHistoryContentAdEnabled()) {
            val preloadEnabled = RemoteConfigReader.getProvider(context).isBannerNativeAdsBannerBackfillEnabled()
            val adLoaderManager = LoaderManager.getInstance(this)
            val provider: CorrelatorProvider = sharedCorrelatorProvider.getCorrelatorProvider()
            adHelper = NativeAdFeedAdapter(context, imageLoader, this, adLoaderManager, provider)
            adHelper.backfilled = preloadEnabled
            adHelper.setUnitId(Ad.JOURNAL_TIMELINE_AD_UNIT)
            adHelper.onCancel()
            val sectionName = getScreenViewId()
            // Requests carry this screen's tracking ids, as the feeding history's ads do.
            adHelper.onSelected(getLabel(), sectionName)
        } else {
            adHelper = null
        }
        nativeAdHelper = adHelper

        val adapterImageLoader = BitmapShaders.getImageLoader(this)
        val helper = nativeAdHelper
        val strategy: NativeAdStrategy? = if (helper != null) {
            helper.getAdStrategy()
        } else {
            null
        }
        val pager = FeedingTimelineAdapter(context, adapterImageLoader, feedListener, feedCallbacks, strategy)
        // 25 rows per page here and 25 items per page in the scroll helper. scrollToPendingItem
        // multiplies by dayStride to find where a page starts.
        pager.dayStride = 25
        pager.closeListener = adLoaderCallbacks
        pager.dateListener = holderListener
        pager.clickHandler = viewClickListener
        pager.headerListener = viewHolderListener
        pager.headerDecorator = this
        list.adapter = pager
        this.adapter = pager

        // This is the feed stored by onSaveInstanceState, if it is still cached. A fresh screen
        // does not take an earlier instance's feed.
        val cachedFeed = if (savedInstanceState != null) AppCache.getInstance().get(TAG) as FeedPageCache? else null
        // The restored feed lets pages show before loader 0 delivers again.
        if (cachedFeed != null) {
            pager.setSelected(cachedFeed)
        }
        pendingDiscussion =
            savedInstanceState?.getParcelableCompat(KEY_PENDING_SCROLL, MessageRange::class.java)

        val scrollCallback = JournalActionListener(this, 0)
        val scrollHelper = EndlessScrollHelper.attachWithLoader(list, null, scrollCallback)
        pageLoader = scrollHelper
        scrollHelper.itemsPerPage = 25
        scrollHelper.restoreState(savedInstanceState)
        historyCallback = MultiLoaderCallbacks(this, pager, scrollHelper, 2)

        val loader = LoaderManager.getInstance(this)
        NavigationUtils.restartLoader(loader, 0, historyCallback)

        // A fresh screen reads EXTRA_TIME from the arguments, and a recreated one reads it from
        // saved state.
        if (savedInstanceState == null) {
            state = arguments
        } else {
            selectedTime = savedInstanceState.getLong(KEY_SELECTED_DATE, Long.MIN_VALUE)
            // Items were saved but the adapter is empty, which means the cached feed is gone, so
            // the selection is dropped.
            if (savedInstanceState.getInt(KEY_FEED_ITEMS_COUNT) > 0 && pager.items.isEmpty()) {
                selectedTime = Long.MIN_VALUE
            }
        }
        var time = state?.getLong(TrackerActivity.EXTRA_TIME, Long.MIN_VALUE) ?: Long.MIN_VALUE
        if (time == Long.MIN_VALUE) {
            time = System.currentTimeMillis()
        }
        currentDate = time

        val dayLoader: Loader<*>? = loader.getLoader<Any>(2)
        // An ActivityRangeLoader is restarted only when it is for a different time; otherwise
        // initLoader reuses it or creates one.
        val restartDay = dayLoader is ActivityRangeLoader && dayLoader.startTime != time
        val dayArgs = Bundle(arguments)
        dayArgs.putLong(TrackerActivity.EXTRA_TIME, time)
        if (restartDay) {
            loader.restartLoader(2, dayArgs, itemClickListener)
        } else {
            loader.initLoader(2, dayArgs, itemClickListener)
        }

        val childArgs = Bundle(arguments)
        val childId = childArgs.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
        // Loaders 1 and 6 are reused when the existing loader's mStartTime equals the id in the
        // arguments, restarted when it differs, and created when absent.
        val dataLoader = loader.getLoader<Any>(1) as ActivityHistoryLoader?
        if (dataLoader != null) {
            if (dataLoader.mStartTime == childArgs.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)) {
                loader.initLoader(1, childArgs, childLoaderCallbacks)
            } else {
                loader.restartLoader(1, childArgs, childLoaderCallbacks)
            }
        } else {
            loader.initLoader(1, childArgs, childLoaderCallbacks)
        }

        val settingsArgs = Bundle(arguments)
        val settingsChildId = settingsArgs.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
        val settingsLoader = loader.getLoader<Any>(6) as ActivityHistoryLoader?
        if (settingsLoader != null) {
            if (settingsLoader.mStartTime == settingsChildId) {
                loader.initLoader(6, settingsArgs, adapterListener)
            } else {
                loader.restartLoader(6, settingsArgs, adapterListener)
            }
        } else {
            loader.initLoader(6, settingsArgs, adapterListener)
        }

        contentObserver = DelayedRefreshObserver(this)
        // With notifyForDescendants false, only changes to that exact URI reach the observer.
        context.contentResolver.registerContentObserver(
            JournalMerged.CONTENT_URI,
            false,
            contentObserver!!
        )
        backToTopProvider.register(this)

        val currentAccount = currentRequest.account
        val accountLoaderManager = LoaderManager.getInstance(this)
        val extras = Bundle(1)
        extras.putParcelable(IntentActions.EXTRA_ACCOUNT, currentAccount)
        // Loader 4 is restarted only when it was built for another account.
        val accountLoader = accountLoaderManager.getLoader<Any>(4) as JournalModeLoader?
        if (accountLoader != null && !Objects.equals(accountLoader.account, currentAccount)) {
            accountLoaderManager.restartLoader(4, extras, accountCallbacks)
        } else {
            accountLoaderManager.initLoader(4, extras, accountCallbacks)
        }

        (childFragmentManager.findFragmentByTag("I9.d") as androidx.fragment.app.DialogFragment?)?.dismiss()
        val dialog = childFragmentManager.findFragmentByTag(DATEPICKER_KEY)
        // A picker restored by the fragment manager loses its listeners on recreation, so the
        // positive-button listener is attached again.
        if (dialog is MaterialDatePicker<*>) {
            (dialog as MaterialDatePicker<Any>).addOnPositiveButtonClickListener(DatePickerClickListener(dialog, 1))
        }
    }

    override fun onResultReceived(requestId: Int, result: Bundle?) {
        // Request 46 returns the filter dialog's state. The feed reloads only when the new state
        // differs by equals.
        if (requestId == 46 && result != null) {
            val value = result.getParcelableCompat(
                "FeedingHistoryFilterDialogFragment.STATE",
                FilterState::class.java
            )
            if (filterState != value) {
                filterState = value
                reloadFeed()
            }
        }
    }

    companion object {
        /**
         * Also the AppCache key for the saved feed and the prefix of every key below.
         */
        @JvmField
        val TAG: String = JournalHistoryTimelineFragment::class.java.name

        @JvmField
        val FILTER_TAG = "$TAG.FILTER"

        @JvmField
        val DATEPICKER_KEY = "$TAG.DATEPICKER"

        @JvmField
        val KEY_FROM_DATE = "$TAG.FROM_DATE"

        @JvmField
        val KEY_TO_DATE = "$TAG.TO_DATE"

        @JvmField
        val KEY_PAGE = "$TAG.PAGE"

        @JvmField
        val KEY_PAGE_COUNT = "$TAG.PAGE_COUNT"

        @JvmField
        val KEY_SELECTED_DATE = "$TAG.SELECTED_DATE"

        @JvmField
        val KEY_PENDING_SCROLL = "$TAG.PENDING_SCROLL"

        @JvmField
        val KEY_FEED_ITEMS_COUNT = "$TAG.FEED_ITEMS_COUNT"

        @JvmField
        val KEY_FILTER_STATE = "$TAG.FILTER_STATE"

        @JvmField
        val KEY_SHOW_TOOLTIP = "$TAG.SHOW_TOOLTIP"

        /**
         * Same string as KEY_FILTER_STATE.
         */
        @JvmField
        val EXTRA_FILTER_STATE = "$TAG.FILTER_STATE"

        /**
         * Kept apart from fragmentHandler's message 0; handler is the only one that handles it.
         */
        private const val MSG_TOOLTIP_AUTO_DISMISS = 1
        private const val JOURNAL_TIMELINE_TIME_RANGE_OPTION_PREFERENCE =
            "journal_u_s_timerange_option"
        private const val JOURNAL_TIMELINE_CUSTOM_SELECT_FROM_DATE_VALUE_PREFERENCE =
            "journal_u_c_s_from_date"
        private const val JOURNAL_TIMELINE_CUSTOM_SELECT_TO_DATE_VALUE_PREFERENCE =
            "journal_u_c_s_to_date"

        // Opens the url in a browser, using custom tabs when available
        @JvmStatic
        fun openCustomTab(fragment: JournalHistoryTimelineFragment, url: String) {
            // Needs customTabsProvider, so it can run only after onAttach. A null intent opens
            // nothing.
            val builder = DeepLinkHandler()
            builder.setUrl(url)
            builder.setProviderData(fragment)
            builder.customTabHelper = fragment.customTabsProvider.customTabsConnector
            val context = fragment.requireContext()
            val intent = builder.buildViewIntent(context)
            if (intent != null) {
                fragment.startActivity(intent)
            }
        }

        @JvmStatic
        fun setProgressVisible(fragment: JournalHistoryTimelineFragment, visible: Boolean) {
            // GONE rather than INVISIBLE, so a hidden progress view takes no space. progressView
            // exists only after onViewCreated.
            fragment.progressView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
