/*
 * Drives the feeding history summary screen: a RecyclerView whose adapter shows snapshot data for
 * a chosen date range, recommended and other-topic reading lists, and optional ads. Work runs
 * through AndroidX loaders on the fragment's LoaderManager. The last-feeding loader finishes first
 * and then triggers the reading loaders. The date menu and the range dialog both go through one
 * listener that reloads snapshots. Shared state such as the active child, the selected range, a
 * reused Calendar, the ticker and the tooltip popup lives on the fragment and is saved and
 * restored across recreation. onViewCreated must run before any loader callback or helper touches
 * the adapter.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.util.ObjectsCompat
import androidx.core.util.Pair
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ZenneZoConfig
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.auth.AccountInfo
import com.zennezo.content.WTEContract
import com.zennezo.content.WTEFeedingContract
import com.zennezo.content.commands.AddShallowEntryCommand
import com.zennezo.content.model.Child
import com.zennezo.content.model.DailyFeedMode
import com.zennezo.content.model.PregnancyFeed
import com.zennezo.content.model.articles.LinkListWidget
import com.zennezo.content.model.community.MergedFeed
import com.zennezo.feeding.RecyclerViewSwipeHelper
import com.zennezo.feeding.activities.Activity
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader
import com.zennezo.net.loaders.PregnancyServerContentFeedV2Loader
import com.zennezo.tracking.TrackingPageParams
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.adapter.EntryClickListener
import com.zennezo.ui.decoration.MaxWidthDecoration
import com.zennezo.ui.fragment.ActionHandler
import com.zennezo.ui.fragment.DateRangePickerDialogFragment
import com.zennezo.ui.fragment.LifecycleListenerObserver
import com.zennezo.ui.fragment.ViewLifecycleProvider
import com.zennezo.utils.CallbackUtils
import com.zennezo.utils.ChromeCustomTabs
import com.zennezo.utils.DateFormatUtils
import com.zennezo.utils.DateTrimmer
import com.zennezo.utils.FragmentUtils
import com.zennezo.utils.LoaderResponse
import com.zennezo.utils.LocationProviderFragment
import com.zennezo.utils.Observer
import com.zennezo.utils.PregnancyController
import com.zennezo.utils.UriOpenHelper
import com.qualalia.view.R
import java.util.Calendar

/**
 * Acts as the date range listener provider for the range dialog, the handler for delayed actions
 * such as closing the tooltip, and the callback the adapter uses to ask for a tooltip.
 */
class FeedingHistorySummaryFragment :
    BaseFeedingFragment(),
    DateRangePickerDialogFragment.OnDateRangeSetListenerProvider,
    ActionHandler.Callback,
    TooltipPopup.ShowTooltipCallback {

    companion object {
        @JvmField
        val TAG: String = FragmentUtils.getTag(FeedingHistorySummaryFragment::class.java)

        /**
         * A child younger than this many full months may get the recommended reading widget
         * instead of daily reads, depending on remote config.
         */
        const val BABY_MONTHS_TO_POPULATE_DAILY_READS = 3

        /**
         * Fragment tag of the date range dialog in the child fragment manager; it is used both to
         * reconnect the dialog and to avoid showing it twice.
         */
        private val datePickerTag = "$TAG.DATEPICKER"

        /**
         * Bundle keys for the snapshot loader's arguments. They carry the TAG prefix so they
         * cannot clash with the host's argument keys copied into the same Bundle.
         */
        private val extraFromDate = "$TAG.FROM_DATE"
        private val extraToDate = "$TAG.TO_DATE"
        private val extraActiveChild = "$TAG.ACTIVE_CHILD"

        /**
         * Saved-state key for the feed size; the feed itself goes to `storage`, not into the
         * Bundle.
         */
        @JvmField
        val extraFeedItemsCount = "$TAG.FEED_ITEMS_COUNT"

        @JvmField
        val extraSelectedDateFrom = "$TAG.SELECTED_DATE_FROM"
        @JvmField
        val extraSelectedDateTo = "$TAG.SELECTED_DATE_TO"

        @JvmField
        val extraAdapterState = "$TAG.ADAPTER_STATE"

        /**
         * Snapshot kind passed to the loader: 1 is today, 3 is a single other day, 2 is a range of
         * several days.
         */
        private val extraSnapshotType = "$TAG.SNAPSHOT_TYPE"
        private val extraLiquidType = "$TAG.LIQUID_TYPE"

        /**
         * Widget id keys for the two GlobalLinkListWidgetLoader instances, ids 5 and 6.
         */
        private val extraRecommendedReadingWidgetId = "$TAG.RECOMMENDED_READING_WIDGET_ID"
        private val extraOtherTopicsWidgetId = "$TAG.OTHER_TOPICS_WIDGET_ID"

        /**
         * The same two ids that loadSnapshots and loadLastFeeding later read back from the copied
         * arguments.
         */
        fun createArguments(userLocalId: Long, childLocalId: Long): Bundle {
            return Bundle(2).apply {
                putLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID, userLocalId)
                putLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID, childLocalId)
            }
        }

        /**
         * Callers should use this factory so that the user and child ids the loaders need are
         * always present in the arguments.
         */
        fun getInstance(userLocalId: Long, childLocalId: Long): FeedingHistorySummaryFragment {
            return FeedingHistorySummaryFragment().apply {
                arguments = createArguments(userLocalId, childLocalId)
            }
        }

        /**
         * Adapts a Ticker.Callback to the Observer.Operation shape used by notifyTick; the Void
         * argument is ignored.
         */
        private fun dispatchTick(observer: Ticker.Callback, unused: Void?) {
            observer.onTick()
        }
    }

    private lateinit var recyclerView: RecyclerView
    private var adapter: FeedingHistorySummaryAdapter? = null
    private var ticker: Ticker? = null
    private var adHelper: AdHelper? = null
    private var dailyReadStatusHelper: DailyReadStatusLoader.Helper? = null

    /**
     * The child whose data is shown. It is restored from the host or from saved state and changed
     * by onChildChanged; while it is null, recommended content is not loaded.
     */
    private var activeChild: Child? = null
    private var topBannerAdEnabled: Boolean = false
    private var contentAdEnabled: Boolean = false

    /**
     * Set of adapter-owned tick callbacks. Its size decides whether the ticker runs.
     */
    private val tickObserver: Observer<Ticker.Callback> =
        Observer(Ticker.Callback::class.java)

    /**
     * Relays the fragment's start, resume, pause, stop and view-destroy events to the listeners
     * the adapter registers through viewLifecycleProvider.
     */
    private val lifecycleListener = LifecycleListenerObserver()

    /**
     * Delete button under a swiped row; the adapter removes the item at that position.
     */
    private val underlayButtonClickListener =
        RecyclerViewSwipeHelper.UnderlayButtonClickListener { position ->
            onSwipeDeleteClick(position)
        }

    /**
     * Given to the adapter so its items can follow the fragment lifecycle without holding the
     * fragment itself.
     */
    private val viewLifecycleProvider: ViewLifecycleProvider =
        object : ViewLifecycleProvider {
            override fun registerLifecycleListener(listener: ViewLifecycleProvider.Listener) {
                lifecycleListener.addObserver(listener)
            }

            override fun unregisterLifecycleListener(listener: ViewLifecycleProvider.Listener) {
                lifecycleListener.deleteObserver(listener)
            }
        }

    private lateinit var customTabsProvider: ChromeCustomTabs.ChromeCustomTabsProvider

    private lateinit var sharedCorrelatorProvider: SharedCorrelatorProvider

    /**
     * Adapter callbacks for this screen. Reading clicks open links, and measurementSystem is read
     * through from the base fragment.
     */
    private val historyCallback =
        object : FeedingHistoryCallback {
            override val measurementSystem: String
                get() = this@FeedingHistorySummaryFragment.measurementSystem

            // A type 0 item is a daily read. It is recorded in the reading history before its link
            // opens, so the history is written even if opening fails.
            override fun onRecommendedReadingClick(item: RelatedContentItem) {
                // Add a daily read entry to the reading history.
                if (item.type == 0) {
                    // The cast holds only because type 0 items come from
                    // RelatedContentItem.createFromDailyReads in the daily reads callback.
                    val entry = (item as DailyReadRelatedContent).dailyReadEntry
                    addDailyReadEntry(entry)
                }
                // Open recommended reading page.
                openUrl(item.link)
            }

            override fun onOtherTopicClicked(link: String) {
                // Open other topic page.
                openUrl(link)
            }

            override fun onCardClicked(activity: Activity) {
                throw UnsupportedOperationException()
            }

            override fun deleteActivity(activity: Activity) {
                throw UnsupportedOperationException()
            }

            override fun onOpenFeeding(
                @Activity.ActivityType activityType: Int,
                activity: Activity?
            ) {
                throw UnsupportedOperationException()
            }
        }

    /**
     * Popup currently on screen. It is non-null only between the show callback and the dismiss
     * callback, and it blocks a second tooltip from appearing.
     */
    private var tooltipPopup: PopupWindow? = null
    /**
     * Result of the last tooltip-enabled check. It is written to saved state under the timeline
     * fragment's key.
     */
    private var tooltipShown: Boolean = false

    /**
     * Lets adapter items get a one-second tick. The ticker starts when the first callback
     * registers and stops when the last one leaves, so it does not run while nothing listens.
     */
    private val tickCallback = object : TickCallback {
        // The null check covers registrations that arrive before onCreate has created the ticker;
        // the isStarted check avoids restarting a running ticker.
        override fun registerTickCallback(callback: Ticker.Callback) {
            tickObserver.addObserver(callback)
            val ticker = this@FeedingHistorySummaryFragment.ticker
            if (ticker != null && !ticker.isStarted) {
                ticker.start(DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS)
            }
        }

        // Stops only when the observer set is empty. Unregistering one callback while others
        // remain leaves the ticker running.
        override fun unregisterTickCallback(callback: Ticker.Callback) {
            tickObserver.deleteObserver(callback)
            val ticker = this@FeedingHistorySummaryFragment.ticker
            // If nobody is registered in then we stop ticker.
            if (tickObserver.size() == 0 && ticker != null && ticker.isStarted) {
                ticker.stop()
            }
        }
    }

    /**
     * Last feeding result. It is kept so that a change of child can reload recommended content for
     * the same activity type.
     */
    private var lastActivity: Activity? = null

    /**
     * Loader id 1. It loads the most recent feeding activity for the user and child in the
     * arguments.
     */
    private val lastFeedingLoaderCallbacks = object : LoaderManager.LoaderCallbacks<LoaderResponse<Activity>> {

        override fun onCreateLoader(
            id: Int,
            args: Bundle?
        ): Loader<LoaderResponse<Activity>> {
            // Guards against this callbacks object being registered under a different id.
            if (id != 1 || args == null) {
                throw IllegalArgumentException()
            }
            val userLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID)
            val childLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID)
            return GetLastFeedingLoader(requireContext(), userLocalId, childLocalId)
        }

        // Runs again whenever the last-feeding data changes, and each run reloads recommended
        // content for the new activity type.
        override fun onLoadFinished(
            loader: Loader<LoaderResponse<Activity>>,
            data: LoaderResponse<Activity>
        ) {
            val activity = data.data
            val lm = LoaderManager.getInstance(this@FeedingHistorySummaryFragment)
            // Destroying the failed loader makes the next initLoader with id 1 create a fresh
            // loader rather than return the cached error.
            if (data.exception != null) {
                LoaderUtils.destroyLoader(lm, loader.id)
            }
            // Keep reference to activity.
            lastActivity = activity
            // Load recommended content based on last activity type.
            loadRecommendedContent(lm, activity)
        }

        override fun onLoaderReset(loader: Loader<LoaderResponse<Activity>>) {}
    }

    /**
     * Loader id 3. It builds the summary snapshot for the selected range, snapshot kind and liquid
     * unit.
     */
    private val snapshotsLoaderCallbacks =
        object : LoaderManager.LoaderCallbacks<LoaderResponse<SnapshotsBlock>> {
            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<LoaderResponse<SnapshotsBlock>> {
                // Guards against this callbacks object being registered under a different id.
                if (id != 3 || args == null) {
                    throw IllegalArgumentException()
                }
                val userLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID)
                val childLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID)
                val fromDate = args.getLong(extraFromDate)
                val toDate = args.getLong(extraToDate)
                // The default 0 applies only if loadSnapshots did not put a kind; loadSnapshots
                // always writes 1, 2 or 3.
                val type = args.getInt(extraSnapshotType, 0)
                // The liquid unit goes through the Bundle as an enum name and is parsed back with
                // valueOf, so the stored name must match a LiquidUnit constant.
                val liquidUnit = args.getString(
                    extraLiquidType,
                    WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.name
                ).let(LiquidUnit::valueOf)
                return GetFeedingHistorySnapshotLoader(
                    requireContext(),
                    userLocalId,
                    childLocalId,
                    fromDate,
                    toDate,
                    type,
                    liquidUnit
                )
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResponse<SnapshotsBlock>>,
                data: LoaderResponse<SnapshotsBlock>
            ) {
                // The kind is read from the loader and not recomputed, so the adapter labels the
                // data with the range type it was actually loaded for.
                val type = (loader as GetFeedingHistorySnapshotLoader).type
                val snapshotsBlock = data.data
                // If some error happened we properly destroy loader.
                if (data.exception != null) {
                    // As with id 1, a loader that failed is dropped so that the next request
                    // builds a new one.
                    val lm = LoaderManager.getInstance(this@FeedingHistorySummaryFragment)
                    LoaderUtils.destroyLoader(lm, loader.id)
                }
                // Falls back to the default baby name when no child is active yet.
                adapter?.setSnapshots(snapshotsBlock, activeChild?.name ?: AccountInfo.getDefaultBabyName(true), type)
            }

            override fun onLoaderReset(loader: Loader<LoaderResponse<SnapshotsBlock>>) {}
        }

    /**
     * Reports an ad the user hid to tracking with this screen's section and name.
     */
    private val adCloseListener = OnNativeAdCloseListener { entry ->
        trackHideAd(entry)
    }

    private fun trackHideAd(entry: PregnancyFeed.AbstractAdEntry<*>) {
        trackingManager.trackTapHideAd(trackingSection, trackingScreen)
    }

    /**
     * Exposes this fragment's tracking screen, section and consent flag to the adapter.
     */
    private val trackingParams: TrackingPageParams = object : TrackingPageParams {

        override fun getScreen(): String? {
            return trackingScreen
        }

        override fun getSection(): String? {
            return trackingSection
        }

        override fun isTrackingAllowed(): Boolean {
            return this@FeedingHistorySummaryFragment.isTrackingAllowed
        }
    }

    /**
     * Loader id 6. It fetches the "other topics" link list widget whose id loadRecommendedContent
     * derives from the child's age in months.
     */
    private val otherTopicsLoaderCallbacks: LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> =
        object : LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> {
            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<LoaderResponse<LinkListWidget>> {
                // Args must be non-null and carry the widget id; only loadRecommendedContent
                // supplies them.
                val widgetId = args!!.getString(extraOtherTopicsWidgetId)
                val account = args.getParcelable<Account>(ZenneZoConfig.Intent.EXTRA_ACCOUNT)
                val trackingAllowed = args.getBoolean(
                    ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                    true
                )
                if (id != 6) {
                    throw IllegalArgumentException()
                }
                return GlobalLinkListWidgetLoader(
                    requireContext(),
                    account,
                    widgetId!!,
                    trackingAllowed
                )
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResponse<LinkListWidget>>,
                data: LoaderResponse<LinkListWidget>
            ) {
                // An empty result leaves the previous list in the adapter.
                data.data?.let { widget ->
                    adapter?.setOtherTopics(widget)
                }
            }

            override fun onLoaderReset(loader: Loader<LoaderResponse<LinkListWidget>>) {}
        }

    /**
     * Loader id 5. It fetches the recommended reading link list widget for young children, keyed
     * by age in months and last activity type.
     */
    private val recommendedReadingsLoaderCallbacks: LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> =
        object : LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> {
            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<LoaderResponse<LinkListWidget>> {
                val widgetId = args!!.getString(extraRecommendedReadingWidgetId)
                val account = args.getParcelable<Account>(ZenneZoConfig.Intent.EXTRA_ACCOUNT)
                val trackingAllowed = args.getBoolean(
                    ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                    true
                )
                if (id != 5) {
                    throw IllegalArgumentException()
                }
                return GlobalLinkListWidgetLoader(
                    requireContext(),
                    account,
                    widgetId!!,
                    trackingAllowed
                )
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResponse<LinkListWidget>>,
                data: LoaderResponse<LinkListWidget>
            ) {
                // The widget header becomes the section title, and its links are mapped to
                // RelatedContentItem entries.
                data.data?.let { widget ->
                    val title = widget.header
                    adapter?.setRecommendedContent(RelatedContentItem.createFromWidgets(widget.links), title)
                }
            }

            override fun onLoaderReset(loader: Loader<LoaderResponse<LinkListWidget>>) {}
        }

    /**
     * Loader id 7. It loads the child-mode daily feed that fills recommended reading when the
     * widget path is not taken.
     */
    private val dailyReadsLoaderCallbacks: LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> =
        object : LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> {

            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<LoaderResponse<List<PregnancyFeed.Entry>>> {
                if (id != 7) {
                    throw IllegalArgumentException()
                }
                // Missing ids default to -1. The due date slot receives the child's birthday from
                // loadRecommendedContent.
                return PregnancyServerContentFeedV2Loader(
                    requireContext(),
                    DailyFeedMode.CHILD,
                    args!!.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                    args.getLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, -1),
                    args.getLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, -1L),
                    args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE),
                    args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true)
                )
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResponse<List<PregnancyFeed.Entry>>>,
                data: LoaderResponse<List<PregnancyFeed.Entry>>
            ) {
                // Only the id 7 result is handled, which matches the only id this object creates.
                if (loader.id == 7) {
                    val exception = data.exception
                    if (exception == null) {
                        val dailyReads = data.data
                        // Load daily read statuses.
                        val guidList = Array<String?>(dailyReads.size) { i -> dailyReads[i].guid }
                        // The guids gathered just above are passed to the read-status helper, so
                        // the adapter can later mark which daily reads were already opened.
                        val userLocalId = cached.localUserId
                        adapter?.setRecommendedContent(
                            RelatedContentItem.createFromDailyReads(dailyReads),
                            getString(R.string.feeding_recommended_reading)
                        )
                        // The helper's result comes back through onDailyReadStatus, set up in
                        // onViewCreated, and reaches the adapter there.
                        dailyReadStatusHelper?.load(userLocalId, *guidList)
                    } else {
                        // On failure the recommended section keeps whatever it showed before, and
                        // the loader is dropped so a later call retries.
                        LoaderUtils.destroyLoader(
                            LoaderManager.getInstance(this@FeedingHistorySummaryFragment),
                            loader.id
                        )
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<LoaderResponse<List<PregnancyFeed.Entry>>>) {}
        }

    /**
     * One reused Calendar for every date computation on the main thread. Each user sets
     * timeInMillis first, so no earlier value carries over.
     */
    private val tmpCalendar = Calendar.getInstance()

    // X - is period start date and Y - is period end date.
    // <-- X .. Y -->.
    private var today: Pair<Long, Long>? = null

    // Keep track on selection, in order to return it back once
    // DateRangePickerDialogFragment is shown again and is restored.
    private var selectedDateFrom: Long = Long.MIN_VALUE
    /**
     * Long.MIN_VALUE in either bound means "no selection yet", and onViewCreated then replaces
     * both bounds with today.
     */
    private var selectedDateTo: Long = Long.MIN_VALUE

    /**
     * Tapping the adapter's date header opens the quick-range menu anchored to that view.
     */
    private val entryClickListener = EntryClickListener<Long> { v, _ -> showDatePickerMenu(v) }

    private val datePickerMenuListener = PopupMenu.OnMenuItemClickListener { item ->
        return@OnMenuItemClickListener onDatePickerMenuItemClick(
            item
        )
    }

    /**
     * The single entry point for a new range. Both the menu presets and the range dialog (through
     * getOnDateSetListener) end here, so all selections go through the same trimming and reload.
     */
    private val historyDatePickerListener = object : OnDateRangeSetListener {
        override fun onDateRangeSet(from: Long, to: Long) {
            // Skips the update when the fragment has no host, for example if the dialog reports a
            // result after the fragment has been detached.
            if (host != null) {
                val calendar = tmpCalendar
                calendar.timeInMillis = from
                // The start is moved to the beginning of its day and the end to the end of its
                // day, so one picked day covers the whole day.
                DateTrimmer.trimToDay(calendar)
                selectedDateFrom = calendar.timeInMillis

                calendar.timeInMillis = to
                DateTrimmer.toEndDay(calendar)
                // The selected fields are updated before the reload, so saved state and a reopened
                // dialog both see the new range.
                selectedDateTo = calendar.timeInMillis

                // force is true, so the snapshot loader is restarted even when its parameters
                // match.
                loadSnapshots(true, selectedDateFrom, selectedDateTo)
                adapter?.setSelectedDateRange(Pair.create(selectedDateFrom, selectedDateTo))
            }
        }
    }

    private var actionHandler: ActionHandler<FeedingHistorySummaryFragment>? = null

    override val trackingScreen: String
        get() = "Feeding Tracker | History"

    /**
     * Both providers are looked up from the host through CallbackUtils. Custom tabs and the ad
     * correlator are read through them later, so this must run before onViewCreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = CallbackUtils.getCallback(
            this,
            ChromeCustomTabs.ChromeCustomTabsProvider::class.java
        )
        sharedCorrelatorProvider = CallbackUtils.getCallback(
            this,
            SharedCorrelatorProvider::class.java
        )
    }

    /**
     * Request code 0 is the one setTooltipPopup posts with a delay.
     */
    override fun onActionComplete(requestCode: Int, extras: Bundle?) {
        // Request code 0 dismisses the tooltip.
        if (requestCode == 0) {
            dismissTooltip()
        }
    }

    override fun showTooltipCallback(view: View?) {
        if (view != null) {
            showTooltip(view)
        }
    }

    /**
     * A null child keeps the previous activeChild and only resets the shown name. An equal child
     * does nothing, which avoids reloading the same content.
     */
    override fun onChildChanged(child: Child?) {
        if (child != null) {
            if (!ObjectsCompat.equals(child, activeChild)) {
                activeChild = child
                val name = child.name
                adapter?.setChildName(name)
                val lm = LoaderManager.getInstance(this)
                // Reuses the cached last activity, so only the child-dependent widget ids and
                // loader arguments change.
                loadRecommendedContent(lm, lastActivity)
            }
        } else {
            adapter?.setChildName(AccountInfo.getDefaultBabyName(true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ticker lives as long as the fragment, not the view, and it stays idle until a tick
        // callback registers.
        ticker = Ticker { notifyTick() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feeding_history_summary, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers are cleared before the ticker is recycled, so the ticker's last tick cannot
        // reach adapter items of a destroyed view.
        tickObserver.deleteObservers()
        ticker?.recycle()
        // Listeners hear the destroy event first and are removed afterwards, so a new view starts
        // with an empty listener set.
        lifecycleListener.notifyDestroy()
        lifecycleListener.deleteObservers()
        actionHandler?.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        lifecycleListener.notifyPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleListener.notifyResume()
        actionHandler?.onResume()
        // The screen view is tracked only with consent, and not when the last tracked screen
        // already has this fixed id, so returning to the screen does not count again.
        if (isTrackingAllowed &&
            (trackingManager.lastSnowplowScreen == null ||
                trackingManager.lastSnowplowScreen?.id != "7f629b26537e42bd9f9249e0c77cc381")) {

            trackScreenView()
        }
    }

    /**
     * The feed is kept in `storage` under TAG because it may be too large for a Bundle. Only its
     * size and the adapter's own state go into the Bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(extraActiveChild, activeChild)
        outState.putLong(extraSelectedDateFrom, selectedDateFrom)
        outState.putLong(extraSelectedDateTo, selectedDateTo)
        adapter?.let { a ->
            // Save feed.
            val feed = a.feed
            storage.set<MergedFeed<Activity>>(TAG, feed)
            outState.putInt(extraFeedItemsCount, feed.size)
            outState.putParcelable(extraAdapterState, a.saveState())
        }
        // Saved under the timeline fragment's key; onViewCreated reads it back under the same key.
        outState.putBoolean(FeedingHistoryTimelineFragment.EXTRA_SHOW_TOOLTIP, tooltipShown)
    }

    override fun onStart() {
        super.onStart()
        lifecycleListener.notifyStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleListener.notifyStop()
    }

    /**
     * Builds the list, swipe-to-delete, ads and adapter, restores state, and then starts the
     * loaders. The adapter must exist before any loader or ad helper delivers a result, because
     * their callbacks write into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        val resources = context.resources

        recyclerView = view.findViewById(android.R.id.list)
        // A new handler each time the view is created; onResume and onDestroyView pass the
        // lifecycle on to it.
        actionHandler = ActionHandler(this)

        // Create and setup layout manager.
        val layoutManager = LinearLayoutManager(context).apply {
            // Child views are recycled when the layout manager detaches, so item views can be
            // reused after the RecyclerView is removed.
            recycleChildrenOnDetach = true
        }
        recyclerView.apply {
            this.layoutManager = layoutManager
            setHasFixedSize(false)
            addItemDecoration(MaxWidthDecoration(context))
            addItemDecoration(HistoryItemDecoration(resources))
            addItemDecoration(FeedingHistoryAdsItemDecoration(context))
        }
        AdUtils.addDebugInfo(recyclerView)

        // Size and look of the delete button drawn under a swiped row.
        val buttonWidth =
            resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_width)
        val buttonRadius =
            resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_corners_radius)
        val marginStart =
            resources.getDimensionPixelSize(R.dimen.feeding_history_button_delete_margin_start)
        val buttonForegroundColor = ContextCompat.getColor(context, R.color.neutral4_5)

        // Setup swipe.
        val swipeHelper = object : RecyclerViewSwipeHelper(
            context,
            recyclerView,
            buttonWidth,
            marginStart
        ) {

            // A new delete button is built for each swiped holder. Its clicks go to
            // underlayButtonClickListener, which deletes by adapter position.
            override fun instantiateIcon(viewHolder: RecyclerView.ViewHolder): RecyclerViewSwipeHelper.UnderlayButton {
                // Instantiate button.
                return RecyclerViewSwipeHelper.UnderlayButton(
                    requireContext(),
                    underlayButtonClickListener,
                    R.drawable.ic_delete,
                    buttonForegroundColor,
                    buttonRadius
                )
            }
        }
        // Attach swipe helper to recycler view.
        swipeHelper.attachSwipe()

        // Both flags come from remote config each time the view is created. With the content flag
        // off, no ad helper exists and loadAds does nothing.
        topBannerAdEnabled = RemoteConfigReader.getProvider(context).isFeedingHistoryTopBannerAdEnabled()

        contentAdEnabled = RemoteConfigReader.getProvider(context).isFeedingHistoryContentAdEnabled()

        val h = if (contentAdEnabled) {
            val isDisplayNativeAdsEnabled = RemoteConfigReader.isSetting49Enabled(context)
            val locationProviderFragment = LocationProviderFragment.get(this)
            // The remote setting chooses between the banner-style native helper (loader id 9) and
            // the plain native helper (loader id 4). Only one of them is created.
            val h: AdHelper = if (isDisplayNativeAdsEnabled) {
                object : BannerNativeAdHelper(
                    context,
                    LoaderManager.getInstance(this@FeedingHistorySummaryFragment),
                    9,
                    locationProviderFragment,
                    correlatorProvider
                ) {
                    /**
                     * With the top banner enabled, every native ad asks for the bottom slot;
                     * otherwise the slot follows the ad's position in the list.
                     */
                    override fun onCreateAdExtraParameter(adPosition: Int): Bundle {
                        return if (topBannerAdEnabled)
                        // Add slot as bottom slot for making it part of GPT and GAM
                            AdManager.buildNativeAdPositionSlotBottomParameters()
                        else
                            AdManager.buildNativeAdPositionSlotParameters(adPosition)
                    }

                    /**
                     * Only the first returned ad is shown; a null or empty list passes null to the
                     * adapter.
                     */
                    override fun onBannerNativeDesignAds(ads: List<BannerAdRequest>?) {
                        adapter?.setBannerNativeAd(ads?.firstOrNull())
                    }
                }
            } else {
                object : BaseNativeAdHelper(
                    context,
                    LoaderManager.getInstance(this@FeedingHistorySummaryFragment),
                    4,
                    locationProviderFragment,
                    correlatorProvider
                ) {
                    override fun onCreateAdExtraParameter(adPosition: Int): Bundle {
                        return if (topBannerAdEnabled)
                        // Add slot as bottom slot for making it part of GPT and GAM
                            AdManager.buildNativeAdPositionSlotBottomParameters()
                        else
                            AdManager.buildNativeAdPositionSlotParameters(adPosition)
                    }

                    override fun onNativeAds(ads: List<PregnancyFeed.DFPAdEntry>?) {
                        adapter?.setNativeAd(ads?.firstOrNull())
                    }
                }
            }
            // The ad unit is set before loadAds, which runs at the end of onViewCreated.
            h.setUnitId(Ad.TRACKER_HISTORY_AD_UNIT)
            h
        } else {
            null
        }

        adHelper = h

        // Create and setup adapter.
        val adapterState =
            savedInstanceState?.getParcelable<FeedingHistorySummaryAdapterState>(extraAdapterState)
                ?: FeedingHistorySummaryAdapterState()
        // The cast gives null when ads are off or the helper is not a BaseNativeAdHelper, and then
        // the adapter gets no native ad strategy.
        val baseNativeAdHelper = h as? BaseNativeAdHelper

        // Wired with the callbacks defined above and with the restored adapter state, or a fresh
        // state on first creation.
        val a = FeedingHistorySummaryAdapter(
            context,
            historyCallback,
            viewLifecycleProvider,
            baseNativeAdHelper?.nativeAdStrategy,
            adapterState
        ).apply {
            // The list holds at most 25 ads unless something else changes that limit.
            setDefaultMaxAdsCount(25)

            // Items register with the shared ticker through this callback and never with the
            // Ticker directly.
            setTickCallback(tickCallback)
            setTrackingCallback(trackingParams)

            setNativeAdCloseListener(adCloseListener)

            setOnClickListener(entryClickListener)

            setReadsVisible(true)

            recyclerView.adapter = this
        }
        adapter = a

        // Restore active child.
        val child = feedingHost.child
        // The host's current child wins. Saved state is read only when the host has none, and the
        // tooltip flag is restored only in that case.
        if (child != null) {
            activeChild = child
        } else if (savedInstanceState != null) {
            activeChild = savedInstanceState.getParcelable(extraActiveChild)
            tooltipShown = savedInstanceState.getBoolean(FeedingHistoryTimelineFragment.EXTRA_SHOW_TOOLTIP)
        }

        // Set after creation because the callback is this fragment; the adapter asks it to show
        // the tooltip over a given view.
        a.setShowTooltipCallback(this)

        // Today [00:00:00 - 23:59:59]
        tmpCalendar.timeInMillis = System.currentTimeMillis()
        // X - is period start date and Y - is period end date.
        // <-- X .. Y -->.
        today = DateTrimmer.getStartEndDayInMillis(tmpCalendar)

        // Loader id 8. The daily reads callback starts it with guids, and it reports statuses back
        // to the adapter.
        dailyReadStatusHelper = object : DailyReadStatusLoader.Helper(
            context,
            LoaderManager.getInstance(this@FeedingHistorySummaryFragment),
            8
        ) {

            override fun onDailyReadStatus(dailyReadStatus: DailyReadStatus?) {
                adapter?.setDailyReadStatus(dailyReadStatus)
            }
        }

        // Restore feed.
        val feed = storage.get<MergedFeed<Activity>>(TAG)
        // A feed saved by onSaveInstanceState is put back before any loader returns. On first
        // creation nothing is stored and the adapter starts empty.
        if (feed != null) {
            a.setFeed(feed)
        }

        // Restore history interval.
        if (savedInstanceState != null) {
            // A saved range overrides the field defaults. The today fallback below applies only if
            // either bound is still unset.
            selectedDateFrom =
                savedInstanceState.getLong(extraSelectedDateFrom, Long.MIN_VALUE)
            selectedDateTo =
                savedInstanceState.getLong(extraSelectedDateTo, Long.MIN_VALUE)
        }

        // Reconnect date picker.
        DateRangePickerDialogFragment.reconnect(
            childFragmentManager,
            datePickerTag
        )
        // For example, on first open the range becomes today's start and end as computed by
        // getStartEndDayInMillis above.
        if (selectedDateFrom == Long.MIN_VALUE || selectedDateTo == Long.MIN_VALUE) {
            // Set the initial day for the first initial load.
            selectedDateFrom = today!!.first
            selectedDateTo = today!!.second
        }

        // The adapter shows the range now, before the snapshot loader returns.
        val dateRange = Pair.create(selectedDateFrom, selectedDateTo)
        a.setSelectedDateRange(dateRange)

        // Loads start in this order: last feeding (which then starts the reading loaders),
        // snapshots without force so an existing matching loader is reused, then ads.
        val lm = LoaderManager.getInstance(this)

        // Load last feeding activity and then load recommended readings.
        loadLastFeeding(lm)

        // Populate snapshot.
        loadSnapshots(false, dateRange.first, dateRange.second)

        // Load ads.
        loadAds()
    }

    private fun onSwipeDeleteClick(position: Int) {
        adapter?.deleteItem(position)
    }

    /**
     * Called by the ticker each second and forwards onTick to every registered callback.
     */
    private fun notifyTick() {
        val operation =
            Observer.Operation { o: Ticker.Callback, arg: Void? ->
                dispatchTick(o, arg)
            }
        tickObserver.notifyObservers(operation, null)
    }

    private fun dismissTooltip() {
        tooltipPopup?.dismiss()
    }

    /**
     * Does nothing when content ads are off, because adHelper is then null.
     */
    private fun loadAds() {
        adHelper?.load()
    }

    private fun trackScreenView() {
        trackingManager.trackScreenDiaperSummaryViewSnowPlow(trackingScreen)
    }

    /**
     * A change of measurement system redraws values in the adapter. The snapshot liquid unit
     * changes only on the next loadSnapshots.
     */
    override fun onMetricsChanged() {
        adapter?.notifyMetricsChanged()
    }

    /**
     * Turns a quick-range menu item into a day count for selectDateRangeDays, or opens the custom
     * range dialog. Any other id throws.
     */
    private fun onDatePickerMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.date_picker_today -> {
                // Load records for today
                selectDateRangeDays()
            }

            R.id.date_picker_yesterday -> {
                // Load records for yesterday
                selectDateRangeDays(-1)
            }

            R.id.date_picker_7days -> {
                // Load records for last 7 days
                selectDateRangeDays(7)
            }

            R.id.date_picker_30days -> {
                // Load records for last 30 days
                selectDateRangeDays(30)
            }

            R.id.date_picker_custom_range -> {
                // Show a date range picker
                showCustomRangePicker(requireContext())
            }

            else -> throw UnsupportedOperationException()
        }
        // Returning true marks the click as handled, so the popup menu does not pass it on.
        return true
    }

    /**
     * Records the daily read only when a local user exists (id above 0); otherwise the click just
     * opens the link.
     */
    private fun addDailyReadEntry(entry: PregnancyFeed.Entry) {
        val userLocalId = cached.localUserId
        if (userLocalId > 0) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, userLocalId, entry)
                .submit(requireActivity(), null)
        }
    }

    /**
     * The UriOpenHelper builder may return no intent; then nothing is started.
     */
    private fun openUrl(url: String) {
        val intent = UriOpenHelper.getInstance()
            .uri(url)
            .trackingProvider(this)
            .customTabs(customTabs)
            .build(requireContext())
        if (intent != null) startActivity(intent)
    }

    /**
     * Shows tooltip type 3 only when no popup is already up and the tooltip is enabled. The
     * enabled result is also stored in tooltipShown, even when showing is skipped because a popup
     * exists.
     */
    private fun showTooltip(viewToShow: View) {
        // Tooltip type 3 is shown on the history summary screen.
        if (tooltipPopup == null && TooltipPopup.isTooltipEnabled(requireContext(), 3).also {
                tooltipShown = it
            }) {
            // The first lambda receives the created popup and the second runs when the popup is
            // dismissed.
            TooltipPopup.show(viewToShow, 3,
                { popup ->
                    setTooltipPopup(popup!!)
                }
            ) {
                clearTooltip()
            }
        }
    }

    /**
     * Stores the popup and schedules action 0, which reaches onActionComplete and dismisses it
     * 5000 ms later.
     */
    private fun setTooltipPopup(popup: PopupWindow) {
        tooltipPopup = popup
        // Dismiss the tooltip after 5 seconds.
        actionHandler?.postActionDelayed(0, null, 5000L)
    }

    /**
     * Runs on dismiss from any cause. It cancels the pending timed dismiss and releases the popup
     * reference, so a later showTooltip can show again.
     */
    private fun clearTooltip() {
        tooltipShown = false
        actionHandler?.removeMessages(0)
        tooltipPopup = null
    }

    /**
     * Turns a preset into a raw range ending now; onDateRangeSet then trims it to whole days. For
     * 0, from and to are both now, so the range is today. For -1, both move back one day, giving
     * yesterday. For 7, from is six days before now, so seven calendar days including today.
     */
    private fun selectDateRangeDays(daysCount: Int = 0) {
        tmpCalendar.timeInMillis = System.currentTimeMillis()

        // Remove a day from today date, if not today.
        if (daysCount == -1) {
            // Only -1 shifts the end back; the other presets end today.
            tmpCalendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        // Now.
        val dateTo = tmpCalendar.timeInMillis

        // Remove -X days from now.
        if (daysCount > 1) {
            // Subtracts daysCount minus one days so that today counts as the first day. For 30,
            // from is 29 days back. A count of 1 takes neither branch and gives the same range as
            // today.
            tmpCalendar.add(Calendar.DAY_OF_YEAR, 1 - daysCount)
        }

        // X days ago.
        val dateFrom = tmpCalendar.timeInMillis

        // Goes through the shared listener, so presets get the same trimming, forced reload and
        // adapter update as the dialog.
        historyDatePickerListener.onDateRangeSet(dateFrom, dateTo)
    }

    /**
     * Builds the five quick-range options in code each time the header is tapped. Their item ids
     * must match the cases in onDatePickerMenuItemClick.
     */
    private fun showDatePickerMenu(v: View) {
        val popup = PopupMenu(v.context, v, Gravity.END)
        val menu = popup.menu
        menu.add(
            Menu.NONE,
            R.id.date_picker_today,
            Menu.NONE,
            R.string.feeding_history_date_picker_option_today
        )
        menu.add(
            Menu.NONE,
            R.id.date_picker_yesterday,
            Menu.NONE,
            R.string.feeding_history_date_picker_option_yesterday
        )
        menu.add(
            Menu.NONE,
            R.id.date_picker_7days,
            Menu.NONE,
            R.string.feeding_history_date_picker_option_7days
        )
        menu.add(
            Menu.NONE,
            R.id.date_picker_30days,
            Menu.NONE,
            R.string.feeding_history_date_picker_option_30days
        )
        menu.add(
            Menu.NONE,
            R.id.date_picker_custom_range,
            Menu.NONE,
            R.string.feeding_history_date_picker_option_custom_range
        )
        popup.setOnMenuItemClickListener(datePickerMenuListener)
        popup.show()
    }

    /**
     * Opens the range dialog unless one with the tag is already in the child fragment manager, so
     * repeated taps do not stack dialogs. The dialog reaches this fragment through
     * getOnDateSetListener.
     */
    private fun showCustomRangePicker(context: Context) {
        val fragmentManager = childFragmentManager
        val tag = datePickerTag
        val dateRangePickerDialogFragment = fragmentManager.findFragmentByTag(tag)
        if (dateRangePickerDialogFragment == null) {
            val calendar = tmpCalendar
            // Requires an active child. The earliest pickable day is the start of the child's
            // birthday.
            calendar.timeInMillis = activeChild!!.birthday
            DateTrimmer.trimToDay(calendar)

            // The latest pickable day is the end of today as computed in onViewCreated, and the
            // current selection is preselected.
            val builder = DateRangePickerDialogFragment.Builder()
                .setRange(calendar.timeInMillis, today!!.second) // Today EOD.
                .setTitle(context, R.string.feeding_history_datepicker_title)
                .setSelection(selectedDateFrom, selectedDateTo)

            val f = builder.build()
            f.show(fragmentManager, tag)
        }
    }

    /**
     * Chooses the snapshot kind from the range and then either reuses or restarts loader 3. With
     * force false and a matching existing loader, initLoader keeps its cached result.
     */
    private fun loadSnapshots(force: Boolean, fromDate: Long, toDate: Long) {
        val lm = LoaderManager.getInstance(this)
        // The existing loader, if any, is compared with the new parameters below to decide between
        // restart and reuse.
        val loader = lm.getLoader<LoaderResponse<SnapshotsBlock>>(3) as GetFeedingHistorySnapshotLoader?
        // If the range are both within same day.
        val type = if (DateFormatUtils.isSameDay(fromDate, toDate))
            // If range start date [00:00:00-23:59.59] this is the same day of ***now***.
            if (DateUtils.isToday(fromDate) && DateUtils.isToday(toDate))
                1
            else
                3
        else
            2

        // Copies the fragment arguments so the user and child ids ride along with the range keys,
        // without changing the fragment's own arguments.
        val args = Bundle(arguments).apply {
            putLong(extraFromDate, fromDate)
            putLong(extraToDate, toDate)
            putInt(extraSnapshotType, type)
        }
        // We keep liquid unit in case when measurement system has been changed.
        val liquidUnit = FeedingUtils.getLiquidUnit(requireContext(), measurementSystem)
        args.putString(extraLiquidType, liquidUnit.name)
        // Read back from the copy for the comparison with the existing loader.
        val userLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID)
        val childLocalId = args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID)
        // Restarts when forced or when an existing loader was built for another user, child,
        // range, unit or kind. With no existing loader, initLoader creates one.
        if (force ||
            (loader != null && !(loader.userLocalId == userLocalId &&
                loader.childLocalId == childLocalId &&
                loader.fromDate == fromDate && loader.toDate == toDate &&
                loader.liquidUnit == liquidUnit &&
                loader.type == type))
        ) {
            // restartLoader replaces the loader, so the new args take effect.
            lm.restartLoader(3, args, snapshotsLoaderCallbacks)
        } else {
            // initLoader ignores new args when a loader with this id exists, which is why
            // mismatches go to the restart branch.
            lm.initLoader(3, args, snapshotsLoaderCallbacks)
        }
    }

    /**
     * Starts or reuses loader 1. Its completion in lastFeedingLoaderCallbacks is what triggers
     * loadRecommendedContent.
     */
    private fun loadLastFeeding(lm: LoaderManager) {
        val args = Bundle(arguments)
        val user = args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID)
        val child = args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID)
        // Restarts only when the existing loader was built for another user or child; otherwise
        // initLoader reuses it.
        val loader =
            lm.getLoader<LoaderResponse<Activity>>(1) as GetLastFeedingLoader?
        if (loader != null && (loader.userLocalId != user || loader.childLocalId != child)) {
            lm.restartLoader(1, args, lastFeedingLoaderCallbacks)
        } else {
            lm.initLoader(1, args, lastFeedingLoaderCallbacks)
        }
    }

    /**
     * Loads the age-dependent reading sections for activeChild. Either the recommended reading
     * widget (id 5) or the daily reads feed (id 7) is loaded, and the other-topics widget (id 6)
     * is always loaded. Each loader restarts only when its inputs differ from those it was built
     * with.
     */
    private fun loadRecommendedContent(lm: LoaderManager, lastActivity: Activity?) {
        if (activeChild == null) {
            // Could be null on Tracker appear.
            return
        }

        // Without a last activity the activity type defaults to 0.
        @Activity.ActivityType val type = lastActivity?.activityType ?: 0
        val recommendedReadingsWidgetId: String
        val widgetId: String
        // Whole months since the child's birthday; this picks the branch below and keys both
        // widget ids.
        val months = PregnancyController(activeChild!!.birthday).childPassedMonths
        val recommendedContent = FeedingRelatedContent.newRecommendedReadings(months, type)
        // The widget id comes from the age in months and the activity type. A new month or a
        // different last activity gives a new id, which makes the check below restart loader 5.
        recommendedReadingsWidgetId = recommendedContent.generateId().toString()
        val recommendedContentOther = FeedingRelatedContent.newOtherTopics(months)
        widgetId = recommendedContentOther.generateId().toString()

        // The account and server user id from the cached user data go into the args and into the
        // restart comparisons.
        val userData = cached
        val account = userData.account
        val userServerId = userData.userId

        // One Bundle serves all three loaders; each reads only the keys it needs.
        val args = Bundle().apply {
            // Widget id.
            putString(extraRecommendedReadingWidgetId, recommendedReadingsWidgetId)
            putString(extraOtherTopicsWidgetId, widgetId)
            // Account.
            putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account)
            putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, userServerId)
            // Child.
            putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, activeChild!!.serverId)
            putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, activeChild!!.birthday)

            val trackingAllowed = isTrackingAllowed
            putBoolean(
                ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                trackingAllowed
            )
        }

        // If child younger than ***BABY_MONTHS_TO_POPULATE_DAILY_READS*** and the test is on we load the
        // recommended reading widget, otherwise we populate daily reads.
        if (months < BABY_MONTHS_TO_POPULATE_DAILY_READS && RemoteConfigReader.isNotCategoryOne(
                requireContext()
            )) {
            // Restarts when the account, widget id or tracking consent differs from the existing
            // loader; otherwise initLoader reuses it.
            val loader =
                lm.getLoader<LoaderResponse<LinkListWidget>>(5)
                        as GlobalLinkListWidgetLoader?
            if (loader != null &&
                (loader.account != account ||
                    loader.widgetId != recommendedReadingsWidgetId ||
                    loader.isTrackingAllowed != args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED))
            ) {
                lm.restartLoader(
                    5,
                    args,
                    recommendedReadingsLoaderCallbacks
                )
            } else {
                lm.initLoader(
                    5,
                    args,
                    recommendedReadingsLoaderCallbacks
                )
            }
        } else {
            // Restarts when the account, user, child, consent or birthday differs, so a change of
            // child always refetches the daily reads.
            val loader =
                lm.getLoader<LoaderResponse<List<PregnancyFeed.Entry>>>(7)
                        as PregnancyServerContentFeedV2Loader?
            if (loader != null &&
                (loader.account != account ||
                    loader.userId != userServerId ||
                    loader.childId != activeChild!!.serverId ||
                    loader.isTrackingAllowed != args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED) ||
                    loader.dueDate != activeChild!!.birthday)
            ) {
                lm.restartLoader(7, args, dailyReadsLoaderCallbacks)
            } else {
                lm.initLoader(7, args, dailyReadsLoaderCallbacks)
            }
        }

        // Loaded in both branches. It restarts when the account, the month-based widget id or
        // consent differs.
        val loader =
            lm.getLoader<LoaderResponse<LinkListWidget>>(6)
                    as GlobalLinkListWidgetLoader?
        if (loader != null &&
            (loader.account != account ||
                loader.widgetId != widgetId ||
                loader.isTrackingAllowed != args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED))
        ) {
            lm.restartLoader(6, args, otherTopicsLoaderCallbacks)
        } else {
            lm.initLoader(6, args, otherTopicsLoaderCallbacks)
        }
    }

    /**
     * Read through the host provider set in onAttach, so the value is current on every call.
     */
    private val customTabs: ChromeCustomTabs?
        get() = customTabsProvider.customTabs

    /**
     * The ad helpers share the host's correlator, read each time through the provider from
     * onAttach.
     */
    private val correlatorProvider: CorrelatorProvider
        get() = sharedCorrelatorProvider.sharedCorrelatorProvider

    /**
     * Every request code gets the same listener, so a recreated range dialog reconnects to the
     * live fragment's handler.
     */
    override fun getOnDateSetListener(requestCode: Int): OnDateRangeSetListener {
        return historyDatePickerListener
    }
}
