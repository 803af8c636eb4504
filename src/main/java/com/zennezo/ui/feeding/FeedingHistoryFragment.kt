/*
 * Shows a child's feeding history as a RecyclerView list with a date-range header, optional
 * content ads, and reading widgets chosen by the child's age. onViewCreated builds the adapter and
 * the ad helper and restores the child, the date range and the cached feed. It then starts the
 * history loader (id 1) and, through loadFeedItems, the summary loader (id 3). onTrackerUpdate
 * relabels the adapter and reloads the age-based widgets through loadAdsForChild, and
 * selectDateRange hands a computed range to rangeController. Each loader is reused with initLoader
 * when its current parameters match and restarted otherwise.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.util.Pair
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.Activity2
import app.ad.webbridge.WebBridgeHelper
import app.ads2.Child
import app.consent.util.IntentActions
import app.deeplink.DeepLinkHandler
import app.decor.SpacingItemDecoration
import app.feed.model.FeedPageCache
import app.imageloader.ImageLoaderHolder
import app.loaders.AccountTextLoader
import app.loaders.FetchLoader
import app.tracking4.TrackingManager
import ads2.TextFormatter
import com.google.android.material.datepicker.MaterialDatePicker
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdUtils
import com.zennezo.ui.FabDismissListener
import com.zennezo.ui.PopupCallback
import com.zennezo.ui.fragment.AppCache
import com.zennezo.ui.fragment.DatePickerClickListener
import com.zennezo.ui.fragment.FeedingDelegateHolder
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.HeaderProvider
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.ObserverRegistry
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.ui.fragment.ResultListener
import app.helpers.getParcelableCompat
import consent.webview.BootstrapHelper
import app.decor.InsetDividerDecoration
import app.view.insets.setupRecyclerInsets
import java.util.Calendar
import java.util.Objects

/**
 * The fragment binds the adapter's header itself (headerBinder = this) and receives the tooltip
 * timeout through onResult.
 */
class FeedingHistoryFragment : FeedingTrackerFragment2(), FeedingDelegateHolder, HeaderProvider,
    ViewBinder, ResultListener {

    /**
     * Only read by onTrackerUpdate when it calls loadAdsForChild; its activityType picks the
     * widget slot, and null counts as type 0.
     */
    var sourceFilter: Activity2? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Null until onViewCreated; every use goes through ?., so updates that arrive before the view
     * exists do nothing.
     */
    @JvmField
    var adapter: FeedingAdapter2? = null

    /**
     * Created once per fragment instance in onCreate and stopped in onDestroyView.
     */
    var feedSubscription: PeriodicTicker? = null
    /**
     * Holds whichever ad adapter onViewCreated built, or null when content ads are off.
     */
    var nativeAdHelper: BaseLoaderHelper? = null
    // The read status of the vaccine section's daily reads (loader 8).
    var timelineLoader: DailyReadStatusLoader.Helper? = null
    /**
     * onTrackerUpdate compares against this so the same child does not reload widgets; it is saved
     * and restored with the instance state.
     */
    var activeChild: Child? = null
    lateinit var customTabsProvider: CustomTabsProvider
    lateinit var sharedCorrelatorProvider: CorrelatorProviderHost
    /**
     * Today's start and end, recomputed on each onViewCreated.
     */
    lateinit var dateRange: Pair<Long, Long>
    /**
     * While non-null, bind shows no new popup.
     */
    var popupWindow: AnchoredPopupWindow? = null
    var adsEnabled: Boolean = false
    /**
     * Created per view; pending messages are cleared when the view is destroyed and resumed in
     * onResume.
     */
    var refreshHelper: FragmentMessageHandler? = null
    val logger = ObserverRegistry(TickListener::class.java)
    /**
     * Receives the lifecycle in order: onStart runRefresh, onResume runReload, onPause
     * runRetryAlt, onStop runPrivacy, and onDestroyView runRetry followed by unregisterAll.
     */
    val visibilityTracker = RequestActionsFragment()

    /**
     * Shared scratch calendar; selectDateRange and onViewCreated both reset it to the current time
     * before shifting it.
     */
    val calendar = Calendar.getInstance()

    /**
     * Long.MIN_VALUE means no range is selected; onViewCreated then replaces both bounds with
     * today.
     */
    var fromDate: Long = Long.MIN_VALUE
    var toDate: Long = Long.MIN_VALUE

    /**
     * Created once per fragment, so initLoader reattaches the same callback instances when the
     * view is rebuilt.
     */
    val itemClickListener = FeedingListLoaderCallbacks(this)
    val itemLongClickListener = FeedingHistoryCallbacks(this)
    /**
     * Kind 1 serves loader 5, and kind 0 (feedLoaderCallbacks) serves loader 3.
     */
    val summaryLoaderCallbacks = JournalLoaderCallbacks4(this, 1)
    /**
     * Kind 1 serves loader 6, and kind 0 (timelineLoaderCallbacks) serves loader 1.
     */
    val recentLoaderCallbacks = TrackerLoaderCallbacks(this, 1)
    val liquidLoaderCallbacks = FeedingListLoaderCallbacks(this)
    val dateRangeListener = WebBridgeHelper(this, 13)
    val timelineLoaderCallbacks = TrackerLoaderCallbacks(this, 0)
    val feedLoaderCallbacks = JournalLoaderCallbacks4(this, 0)
    val adItemListener = FeedingHistoryActionListener(this)
    val topicsWidgetListener = FeedingHistoryCallbacks(this)
    val adLoadListener = FeedingHistoryActionListener(this)
    val adStateListener = FeedingHistoryActionListener(this)
    /**
     * Returned by getFeedingDelegate and called directly by selectDateRange.
     */
    val rangeController = FeedingHistoryCallbacks(this)

    override fun getSubtitle(): String = "Feeding Tracker | History"

    override fun getFeedingDelegate(): RangeListener = rangeController

    override fun onScreenTracked() {
        // Sends the page-view event with parameters built from this fragment; the third argument
        // is passed as null.
        tracker.sendEvent(
            "tools_history_summary_view_screen_view",
            TrackingManager.buildPageViewParams(this),
            null
        )
    }

    override fun bind(anchor: View) {
        // Runs only with no popup already showing, so repeated binds show at most one.
        if (popupWindow != null) return
        val context = requireContext()
        // The result is stored even when false, and that stored value is what onSaveInstanceState
        // writes.
        adsEnabled = BootstrapHelper.isEnabled(3, context)
        if (adsEnabled) {
            // Shows the popup at the anchor with a PopupCallback (kind 2) and a FabDismissListener
            // (kind 3).
            BootstrapHelper.show(
                anchor,
                3,
                PopupCallback(this, 2),
                FabDismissListener(this, 3)
            )
        }
    }

    override fun onDataReady() {
        adapter?.apply {
            // An adapter with no items and a null feedingState is not refreshed.
            if (!items.isEmpty() || feedingState != null) refresh()
        }
    }

    override fun onTrackerUpdate(child: Child?) {
        // With no child, the adapter is labelled "Baby"; activeChild is kept and no widgets are
        // reloaded.
        if (child == null) {
            adapter?.apply {
                val oldCategory = category
                val state = feedingState
                val mode = layoutMode
                // mode was just read from layoutMode, so only a change of category leads to a
                // refresh; feedingState and layoutMode are written back unchanged.
                if (!Objects.equals(oldCategory, "Baby") || mode != layoutMode) {
                    feedingState = state
                    category = "Baby"
                    layoutMode = mode
                    refresh()
                }
            }
        } else if (!child.equals(activeChild)) {
            activeChild = child
            val name = child.name
            adapter?.apply {
                val oldCategory = category
                val state = feedingState
                val mode = layoutMode
                if (!Objects.equals(oldCategory, name) || mode != layoutMode) {
                    feedingState = state
                    category = name
                    layoutMode = mode
                    refresh()
                }
            }

            // Reloads the age-based widgets on the androidx loader manager for the new child.
            loadAdsForChild(LoaderManager.getInstance(this), sourceFilter)
        }
    }

    fun loadFeedItems(start: Long, end: Long, clear: Boolean) {
        // The summary loader runs on the project's loader manager, as its callbacks
        // (JournalLoaderCallbacks4) do.
        val loaders = loader2.LoaderManager.getInstance(this)
        val snapshotLoader = loaders.getLoader(3) as ActivityListLoader?

        val type = if (CommonUtils.isSameDay(Calendar.getInstance(), start, end)) {
            if (DateUtils.isToday(start) && DateUtils.isToday(end)) {
                1
            } else 3
        } else 2

        // Copies the fragment arguments so the loader also receives the ids stored in them.
        val args = Bundle(arguments)
        args.putLong(fromDateKey, start)
        args.putLong(toDateKey, end)
        args.putInt(snapshotTypeKey, type)

        // The liquid unit is passed by its enum name.
        val unit = TextFormatter.getDisplayLiquidUnit(requireContext(), lqdSetting)
        args.putString(liquidTypeKey, unit.name)

        // Despite their names, these hold the user and child local ids (-1 when absent), which are
        // checked against the loader's userId and childId.
        val startTime = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1)
        val endTime = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1)

        val callback = feedLoaderCallbacks

        // initLoader keeps an existing loader and its data only when clear is false and all six
        // parameters match (or no loader exists yet); anything else restarts loader 3 with the new
        // args.
        if (!clear && (snapshotLoader == null || (snapshotLoader.userId == startTime &&
            snapshotLoader.childId == endTime && snapshotLoader.rangeStart == start &&
            snapshotLoader.rangeEnd == end && snapshotLoader.resultListener == unit &&
            snapshotLoader.screenType == type))) {
            loaders.initLoader(3, args, callback)
        } else {
            loaders.restartLoader(3, args, callback)
        }

    }

    fun loadAdsForChild(loaders: LoaderManager, source: Activity2?) {
        // Returns without loading anything when no child is set.
        val child = activeChild ?: return
        val sourceType = source?.activityType ?: 0
        val birthday = child.birthday
        val now = System.currentTimeMillis()
        // A birthday of Long.MIN_VALUE means it is unknown, so the month comes from
        // PhotoTransform.TYPE_ONE instead.
        var ageInMonths = if (birthday != Long.MIN_VALUE) PregnancyTimeline(birthday, now).currentMonth
            else PhotoTransform.TYPE_ONE.currentMonth
        // Clamps the age to 0..35, so for example 40 months becomes 35 and -2 becomes 0.
        if (ageInMonths < 0) {
            ageInMonths = 0
        }
        if (ageInMonths > 35) {
            ageInMonths = 35
        }
        // Recommended reading widget matching the source type and the child's age
        var widgetId = 4138
        // Takes the first slot, in declaration order, whose type matches and whose half-open range
        // [minPosition, maxPosition) contains the age; 4138 stays when none match.
        for (range in FeedingRelatedContent.RelatedContentSlot.values()) {
            if (range.type == sourceType && ageInMonths >= range.minPosition &&
                ageInMonths < range.maxPosition) {
                widgetId = range.contentId
                break
            }
        }
        val contentId = widgetId.toString()
        // The featured widget is 4129 when the other-topics age is below 4, else 4131.
        val featuredContentId = (if (FeedingRelatedContent.OtherTopicsFactory(ageInMonths).age < 4L) 4129 else 4131).toString()
        val settings = presenter.authState
        val args = Bundle()
        args.putString(recommendedReadingWidgetIdKey, contentId)
        args.putString(otherTopicsWidgetIdKey, featuredContentId)
        args.putParcelable(IntentActions.ACCOUNT_KEY, settings.account)
        args.putLong(IntentActions.LAST_UPDATED_KEY, settings.lastUpdated)
        args.putLong(IntentActions.CHILD_SERVER_ID_KEY, child.serverId)
        args.putLong(IntentActions.BIRTHDAY_KEY, child.birthday)
        args.putBoolean(IntentActions.SYNC_FLAG_KEY, true)

        val account = settings.account
        // Below 3 months, and when the remote config is not category one, the recommended widget
        // loads through loader 5 on the project loader manager; otherwise it loads through loader
        // 7 on the androidx one.
        if (ageInMonths < 3 && RemoteConfigReader.isNotCategoryOne(requireContext())) {

            // The summary widget's callbacks (JournalLoaderCallbacks4) run on the project's
            // loader manager, as the feed's summary loader does.
            val projectLoaders = loader2.LoaderManager.getInstance(this)
            val summary = projectLoaders.getLoader(5) as AccountTextLoader?
            if (summary != null && (summary.account != account ||
                        summary.text != contentId || !summary.ssl)) {
                projectLoaders.restartLoader(5, args, summaryLoaderCallbacks)
            } else {
                projectLoaders.initLoader(5, args, summaryLoaderCallbacks)
            }

        } else{

            val liquidLoader = loaders.getLoader<Any>(7) as FetchLoader?
            if (liquidLoader != null && (liquidLoader.startTime != settings.lastUpdated ||
                        liquidLoader.endTime != child.serverId || !liquidLoader.refresh || liquidLoader.interval != child.birthday)) {
                loaders.restartLoader(7, args, liquidLoaderCallbacks)
            } else {
                loaders.initLoader(7, args, liquidLoaderCallbacks)
            }
        }

        // The other-topics widget (loader 6) is loaded in both branches, with the same args.
        val otherTopicsLoader = loaders.getLoader<Any>(6) as AccountTextLoader?

        if (otherTopicsLoader != null && (otherTopicsLoader.account != account ||
                    otherTopicsLoader.text != featuredContentId || !otherTopicsLoader.ssl)) {
            loaders.restartLoader(6, args, recentLoaderCallbacks)
        } else {
            loaders.initLoader(6, args, recentLoaderCallbacks)
        }
    }

    fun selectDateRange(range: Int) {
        // Example: range 7 ends now and starts 6 days earlier at the same clock time; range 0 or 1
        // gives start = end = now.
        val now = System.currentTimeMillis()
        calendar.timeInMillis = now
        val endDate: Long
        // Range -1 moves the calendar back one day, so start and end are both yesterday at the
        // current time.
        if (range == -1) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            endDate = calendar.timeInMillis
        } else {
            endDate = now
        }
        if (range > 1) {
            calendar.add(Calendar.DAY_OF_YEAR, 1 - range)
        }
        // The bounds are raw timestamps, not snapped to the start or end of a day.
        rangeController.onRangeChanged(calendar.timeInMillis, endDate)
    }

    // The tooltip's timeout message (FragmentMessageHandler kind 0 posts it 5 s after showing).
    override fun onResult(action: Int, params: Bundle?) {
        // Any other action is ignored.
        when (action) {
            0 -> {
                popupWindow?.dismiss()
            }
        }
    }

    /**
     * A fixed identifier, the same string that onViewCreated passes to onSelected.
     */
    override fun getLabel(): String = "cbda36b28c35411392cb7a966f3b22dd"

    override fun getLink(): String = "baby_tracker_history_timeline"

    /**
     * Both hosts are resolved on attach, so they are set before onViewCreated reads
     * sharedCorrelatorProvider and before openUrlInCustomTab uses customTabsProvider.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = CommonUtils.requireCallbackHost(
            this,
            CustomTabsProvider::class.java
        )

        sharedCorrelatorProvider = CommonUtils.requireCallbackHost(
            this,
            CorrelatorProviderHost::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedSubscription = PeriodicTicker(app.dialog2.ActionTask(this, 4))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View = inflater.inflate(R.layout.fragment_tabbed_rv, container, false)

    override fun onDestroyView() {
        // Unregisters the observers and stops the ticker before clearing queued messages, so
        // nothing runs against the destroyed view.
        super.onDestroyView()
        logger.unregisterAll()
        feedSubscription?.stop()
        visibilityTracker.runRetry()
        visibilityTracker.unregisterAll()
        refreshHelper?.clearPendingMessages()
    }

    override fun onPause() {
        super.onPause()
        visibilityTracker.runRetryAlt()
    }

    override fun onResume() {
        super.onResume()
        visibilityTracker.runReload()
        refreshHelper?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The feed itself goes to AppCache under TAG, not into the bundle; the bundle keeps only
        // its item count and the adapter flags.
        outState.putParcelable(activeChildKey, activeChild)
        outState.putLong(selectedDateFromKey, fromDate)
        outState.putLong(selectedDateToKey, toDate)
        adapter?.let {
            // Keep the loaded feed in the cache.
            AppCache.getInstance().put(TAG, it.items)
            outState.putInt(feedItemsCountKey, it.items.itemCount)
            outState.putParcelable(adapterStateKey, it.itemSettings)
        }
        // adsEnabled (the tooltip's state) is saved under the tooltip key and read back from the
        // same key on recreation.
        outState.putBoolean(showTooltipKey, adsEnabled)
    }

    override fun onStart() {
        super.onStart()
        visibilityTracker.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        visibilityTracker.runPrivacy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val res: Resources = context.resources
        recyclerView = view.findViewById(android.R.id.list)
        refreshHelper = FragmentMessageHandler(this, 0)
        val imageLoader = ImageLoaderHolder.getImageLoader(context)
        val layoutManager = LinearLayoutManager(context)
        // Returns child views to the shared view pool when the RecyclerView is detached.
        layoutManager.setRecycleChildrenOnDetach(true)
        recyclerView.layoutManager = layoutManager
        // The list's size changes with its content.
        recyclerView.setHasFixedSize(false)
        // Decorations draw in the order they are added: spacing first, then the feeding
        // decoration, then the inset divider.
        val spacing = SpacingItemDecoration(context)
        recyclerView.addItemDecoration(spacing)
        val feedingItemDecoration = FeedingItemDecoration(res)
        recyclerView.addItemDecoration(feedingItemDecoration)
        val betweenDecoration = InsetDividerDecoration(context, 14)
        recyclerView.addItemDecoration(betweenDecoration)
        setupRecyclerInsets(recyclerView)
        AdUtils.addDebugInfo(recyclerView)

        // With the fixed top banner on, the list's ads take the bottom slot.
        val measurementEnabled = RemoteConfigReader.getProvider(context).isFeedingHistoryTopBannerAdEnabled
        val adController: ActionListener?
        val helper: BaseLoaderHelper?
        if (RemoteConfigReader.getProvider(context).isFeedingHistoryContentAdEnabled) {
            // Banner-design ads or native ads: the choice the editors make (BaseFeedingEditFragment).
            val nativeAdapterEnabled = !RemoteConfigReader.isSetting49Enabled(context)
            if (nativeAdapterEnabled) {
                val nativeAdAdapter = NativeAdAdapter(
                    context,
                    this,
                    measurementEnabled,
                    LoaderManager.getInstance(this),
                    sharedCorrelatorProvider.correlatorProvider
                )
                adController = nativeAdAdapter
                helper = nativeAdAdapter
            } else {
                val optionEnabled = RemoteConfigReader.getProvider(context).isBannerNativeAdsBannerBackfillEnabled
                val adHelper = BannerAdAdapter(
                    context,
                    imageLoader,
                    this,
                    measurementEnabled,
                    LoaderManager.getInstance(this),
                    sharedCorrelatorProvider.correlatorProvider
                )
                adController = adHelper
                helper = adHelper
                adHelper.backfilled = optionEnabled
            }

            // Each ad adapter is set up the same way: unit id first, then onCancel, then
            // onSelected with the screen label and the screen-view id.
            adController.setUnitId(Ad.TRACKER_HISTORY_AD_UNIT)
            adController.onCancel()
            adController.onSelected("cbda36b28c35411392cb7a966f3b22dd", getScreenViewId())
        } else {
            adController = null
            helper = null
        }
        nativeAdHelper = helper

        // Restores the adapter's flags after recreation; a fresh screen starts with an empty
        // FlagsParcel.
        val adapterState = if (savedInstanceState != null) {
            savedInstanceState.getParcelableCompat(
                adapterStateKey,
                FlagsParcel::class.java
            )
        } else null

        // Only a helper that is a BaseNativeAdFragment supplies an ad strategy; otherwise the
        // adapter gets null.
        val feed = FeedingAdapter2(
            context,
            itemLongClickListener,
            itemClickListener,
            if (nativeAdHelper is BaseNativeAdFragment) {
                (nativeAdHelper as BaseNativeAdFragment).adStrategy
            } else null,
            adapterState ?: FlagsParcel(),
            imageLoader
        )
        feed.itemsPerDay = 25
        // Closing a native ad, the reading widgets' tracking and the date-range header's menu.
        feed.closeListener = adItemListener
        feed.paywallOwner = topicsWidgetListener
        feed.noticeBinder = adLoadListener
        feed.showNotice = true
        recyclerView.adapter = feed
        adapter = feed

        // In the older feeding history (FeedingHistoryParentFragment) there is no target child.
        val target = (host as? TrackerActivity)?.target

        // A target child from TrackerActivity takes precedence over saved state; in that case
        // adsEnabled is not read back from the bundle.
        if (target != null) {
            activeChild = target
        } else if (savedInstanceState != null) {
            activeChild = savedInstanceState.getParcelableCompat(
                activeChildKey, Child::class.java
            )
            adsEnabled = savedInstanceState.getBoolean(showTooltipKey)
        }
        adapter?.headerBinder = this

        val now = System.currentTimeMillis()
        // End of day is computed first, then the same calendar is moved to the start of day,
        // giving today's two bounds.
        calendar.timeInMillis = now
        // Today
        CommonUtils.setToEndOfDay(calendar)
        val endDate = calendar.timeInMillis
        CommonUtils.setToStartOfDay(calendar)
        val startDate = calendar.timeInMillis

        dateRange = Pair(startDate, endDate)
        val loaders = LoaderManager.getInstance(this)
        // A new helper for loader 8 is created on each view creation, bound to this view's
        // context.
        timelineLoader = object : DailyReadStatusLoader.Helper(context, loaders, 8) {
            override fun onDailyReadStatus(status: DailyReadStatus?) {
                // The section's read marks follow the status; an unchanged status redraws nothing.
                adapter?.apply {
                    if (sectionExtra != status) {
                        sectionExtra = status
                        refresh()
                    }
                }
            }
        }

        // Get the feed cached by onSaveInstanceState; a fresh screen does not take an earlier
        // instance's feed.
        val cache = if (savedInstanceState != null) AppCache.getInstance().get(TAG) as FeedPageCache? else null
        if (cache != null) {
            feed.setSelected(cache)
        }

        if (savedInstanceState != null) {
            fromDate = savedInstanceState.getLong(selectedDateFromKey, Long.MIN_VALUE)
            toDate = savedInstanceState.getLong(selectedDateToKey, Long.MIN_VALUE)
        }
        // A date picker that survives recreation gets a new positive-button listener (kind 1).
        val datePicker = childFragmentManager.findFragmentByTag(datePickerTag)
        if (datePicker is MaterialDatePicker<*>) {
            (datePicker as MaterialDatePicker<Any>)
                .addOnPositiveButtonClickListener(
                    DatePickerClickListener(datePicker, 1)
                )
        }

        // If either saved bound is missing, both are reset to today, so a half-set range is never
        // used.
        if (fromDate == Long.MIN_VALUE || toDate == Long.MIN_VALUE) {
            fromDate = startDate
            toDate = endDate
        }

        val dateRangeArg: Pair<Long, Long> = Pair(fromDate, toDate)

        // The adapter is only updated when the range differs; showNotice was set true above, so
        // such a change always refreshes.
        if (!Objects.equals(feed.dateRange, dateRangeArg)) {
            // Allow update adapter.
            feed.dateRange = dateRangeArg
            if (feed.showNotice) {
                feed.refresh()
            }
        }

        val historyLoaders = LoaderManager.getInstance(this)
        val historyArgs = Bundle(arguments)

        // The keys and loader its callbacks (TrackerLoaderCallbacks kind 0) read.
        val startTime = historyArgs.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1)
        val endTime = historyArgs.getLong(TrackerActivity.EXTRA_START_DATE_MS, -1)

        val loader = historyLoaders.getLoader<Any>(1) as ActivityHistoryLoader?

        if (loader != null && (loader.mStartTime != startTime || loader.mEndTime != endTime)) {
            historyLoaders.restartLoader(1, historyArgs, timelineLoaderCallbacks)
        } else {
            historyLoaders.initLoader(1, historyArgs, timelineLoaderCallbacks)
        }
        // clear is false, so a summary loader whose parameters still match keeps its data.
        loadFeedItems(dateRangeArg.first, dateRangeArg.second, false)
        // The ad helper is told to retry only after the list loaders have been started.
        nativeAdHelper?.let { (it as ActionListener).onRetry() }
    }

    companion object {
        /**
         * Every key is prefixed with the class name so it cannot clash with other keys in shared
         * arguments or saved state.
         */
        @JvmField
        val TAG: String = FeedingHistoryFragment::class.java.name
        @JvmField
        val datePickerTag = "$TAG.DATEPICKER"
        @JvmField
        val fromDateKey = "$TAG.FROM_DATE"
        @JvmField
        val toDateKey = "$TAG.TO_DATE"
        @JvmField
        val activeChildKey = "$TAG.ACTIVE_CHILD"
        @JvmField
        val feedItemsCountKey = "$TAG.FEED_ITEMS_COUNT"
        @JvmField
        val selectedDateFromKey = "$TAG.SELECTED_DATE_FROM"
        @JvmField
        val selectedDateToKey = "$TAG.SELECTED_DATE_TO"
        @JvmField
        val adapterStateKey = "$TAG.ADAPTER_STATE"
        @JvmField
        val showTooltipKey = "$TAG.SHOW_TOOLTIP"
        // pass params
        @JvmField
        val snapshotTypeKey = "$TAG.SNAPSHOT_TYPE"
        @JvmField
        val liquidTypeKey = "$TAG.LIQUID_TYPE"
        // special widgets
        @JvmField
        val recommendedReadingWidgetIdKey = "$TAG.RECOMMENDED_READING_WIDGET_ID"
        @JvmField
        val otherTopicsWidgetIdKey = "$TAG.OTHER_TOPICS_WIDGET_ID"

        /**
         * Builds a view intent for the URL, carrying this fragment's provider data and its
         * custom-tabs connector; when the builder returns null, no activity is started.
         */
        @JvmStatic
        fun openUrlInCustomTab(f: FeedingHistoryFragment, url: String) {
            val intent = DeepLinkHandler().apply {
                setUrl(url)
                this.setProviderData(f)
                setCustomTabConfig(f.customTabsProvider.customTabsConnector)
            }.buildViewIntent(f.requireContext())
            if (intent != null) {
                f.startActivity(intent)
            }
        }
    }
}
