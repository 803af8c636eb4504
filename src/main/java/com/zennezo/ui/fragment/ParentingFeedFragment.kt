/*
 * Shows a parenting feed for one period of a child's age in a RecyclerView backed by a
 * ModuleAdapter, with a header in the host's app bar for stepping to the previous or next period,
 * plus ads and several loaders. The lifecycle sets it up in order: onAttach creates the feed
 * controller and finds the app bar host, onCreate restores the period and due date and derives the
 * child's age, onCreateView puts the header into the app bar, and onViewCreated builds the ad
 * loader, adapter, decorations and loader helpers before the first refreshFeed. refreshFeed
 * updates the header and starts or restarts the loaders through loadFeedData, keyed by screenId,
 * weekDate and the active child. Account callbacks recompute that shared state with
 * applyAccountState, refresh the feed and push profile changes into the adapter. onDestroyView
 * undoes each app bar change and releases listeners, receiver, ticker, scheduled refresh and ads.
 */
package com.zennezo.ui.fragment

import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdOptions
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.DailyDealsAdLoaderCallback
import com.zennezo.ad.RecommendedProductAdLoaderCallback
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider
import com.zennezo.content.commands.GroupStateCommand
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.ScrollOffsetProvider
import app.tracking4.TrackingManager
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.feeding.FilterState
import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.ui.feeding.TickListener
import androidx.loader.app.LoaderManager
import app.article.ArticleItem
import com.zennezo.utils.CalendarUtils
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.ImageTransform
import com.zennezo.utils.ObserverRegistry
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.LinkedList
import org.json.JSONArray
import app.account.AccountProfile
import app.consent2.ArgsBuilder
import ads.FeedAdLoader
import app.consent.util.IntentActions
import app.tracking4.FeedController
import app.ads2.ContentSource
import app.tracking4.ScreenSourceContext
import schedule.StringScheduleModule
import app.ui.animation.ScaleItemAnimator
import content.articles.Article
import app.helpers.AppHelpers
import app.dailydeals.DailyDealsFeedState
import app.sync2.History
import app.breastfeeding.JournalModeLoader
import app.decor.AdSpacingDecoration
import app.feed.ui.SpacingItemDecoration
import app.dialog2.ActionTask
import app.dialog2.BaseDialogFragment
import app.dialog2.ExtendedResultCallback
import app.loaders.AccountTextLoader
import app.dialog2.InfoDialog
import app.ads2.ContentEntry
import app.ads2.VideoEntry
import app.ads2.StringPairArray
import app.view.insets.edgeToEdgeImpl
import app.view.insets.setupRecyclerInsets
import app.feed.ui.ProfileInfo
import app.feed.ui.ScrollListener
import app.imageloader.ImageLoader
import app.imageloader.BitmapShaders
import impression.ElementImpressionTracker
import impression.createForFragment
import app.feed.model.AccountSettings
import app.feed.model.Group2
import app.adapter2.ClickListener
import app.adapter2.ModuleAdapter
import app.adapter2.PregnancyModeAdapter
import app.adapter2.SelectionState
import app.deeplink.CheckBoxTint
import app.deeplink.DeepLinkHandler
import app.tracking4.KeyValue
import com.zennezo.tracking.ProductTrackingInfo

import app.dailydeals.SpacingItemDecoration as CardDecoration

/**
 * Declared open with every override final, so subclasses can add members but cannot change the
 * lifecycle and callback handling below. Several methods use !! on fields set in onAttach,
 * onCreateView or onViewCreated, so they must not run before those steps.
 */
open class ParentingFeedFragment : BaseCallbackFragment(), ExtendedResultCallback, ScrollOffsetProvider {
    /**
     * Built in onViewCreated from the ids stored under the profile's "btdad" value, and replaced
     * in onResultReceived (id 47) by a new FilterState that is then pushed to the adapter.
     */
    @JvmField var filterState: FilterState? = null
    @JvmField var sessionLoader: SessionLoaderHost? = null
    /**
     * Both daily-deals values come from the commerce module content read in onViewCreated: whether
     * the module is on and its item count.
     */
    @JvmField var featureEnabled: Boolean = false
    @JvmField var featureVariant: Int = 0
    /**
     * Result of DailyDealsFeedState.isStale for the current user id, taken when the view is
     * created.
     */
    @JvmField var countrySupported: Boolean = false
    /**
     * Created in onViewCreated; its context is used both to register and to unregister
     * countryReceiver, so onDestroyView relies on it being set.
     */
    @JvmField var countryProvider: DailyDealsFeedState? = null
    @JvmField var imageLoader: ImageLoader? = null
    @JvmField var impressionTracker: ElementImpressionTracker? = null
    @JvmField var loadedVideos: StringPairArray? = null
    /**
     * Lazily filled by getLoaderManagerHelper. onViewCreated and onDestroyView reset it to null so
     * the next call fetches LoaderManager.getInstance(this) again.
     */
    @JvmField var loaderManager: LoaderManager? = null
    /**
     * Whole weeks since the due date, clamped by applyAccountState so it is never below 0.
     */
    @JvmField var ageWeeks: Int = 0
    /**
     * Current month of the child's age, clamped by applyAccountState into the range 0 to 35.
     */
    @JvmField var ageMonths: Int = 0
    @JvmField var progressView: View? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var layoutManager: LinearLayoutManager? = null
    @JvmField var feedAdapter: ModuleAdapter? = null
    /**
     * Restored from the saved instance state in onCreate, written back in onSaveInstanceState and
     * handed to the adapter, so selections survive recreation.
     */
    @JvmField var adapterState: SelectionState? = null
    /**
     * The period on screen. It is reset to the child's first period when the child or due date
     * changes or the stored value is not a valid period, and it is saved, restored and passed to
     * the feed loaders under screenIdKey.
     */
    @JvmField var screenId: Int = 0
    @JvmField var snackbar: CustomSnackbar? = null
    /**
     * A null value makes isScreenTrackable false, stops refreshExpiredAds from reloading ads and
     * makes loadPromoWidget park the widget instead of loading it.
     */
    @JvmField var currentArticle: ArticleItem? = null
    @JvmField var customTabsObserver: CustomTabsLifecycleObserver? = null
    @JvmField var feedController: FeedController? = null
    /**
     * Only the VideoEntry items in this list are read by fetchPendingFeedItems; curatedEntries is
     * read in full.
     */
    @JvmField var feedEntries: List<ContentEntry>? = null
    @JvmField var curatedEntries: ArrayList<VideoEntry>? = null
    @JvmField var pendingSnackbar: CustomSnackbar? = null
    /**
     * Receives the url and provider arrays built by fetchPendingFeedItems; while it is null no
     * request is made.
     */
    @JvmField var itemStateLoader: AdsBindingLoader? = null
    @JvmField var recommendedProductCallback: RecommendedProductAdLoaderCallback? = null
    @JvmField var dailyDealsCallback: DailyDealsAdLoaderCallback? = null
    /**
     * Generated in onViewCreated from the number of positions in configuredAdPositions, then given
     * to the ad loader and, depending on inlineAdsEnabled, to either the native or the inline
     * positions of the adapter.
     */
    @JvmField var adPositions: IntArray? = null
    @JvmField var configuredAdPositions: IntArray? = null
    @JvmField var adsLoader: FeedAdLoader? = null
    @JvmField var nativeAdStrategy: NativeAdStrategy? = null
    /**
     * When true all generated ad positions go to the adapter's inline positions and the native
     * list is empty; when false it is the other way round.
     */
    @JvmField var inlineAdsEnabled: Boolean = false
    @JvmField var cardLayoutEnabled: Boolean = false
    /**
     * Created on the first buildAdOptions call and kept, so later ad requests from this fragment
     * take their correlator from the same provider.
     */
    @JvmField var correlatorProvider: CorrelatorProvider? = null
    @JvmField var appBarHost: AppBarProvider? = null
    /**
     * Created in onCreateView and used with !! by refreshFeed, onViewCreated and onDestroyView, so
     * those need the view to have been created.
     */
    @JvmField var header: ToolbarCollapseListener? = null
    /**
     * Set by applyAccountState; isDefaultRange and refreshFeed dereference it, which is why
     * onCreate calls applyAccountState before any view work.
     */
    @JvmField var childAge: PregnancyWeek? = null
    @JvmField var playlistShareLoader: ItemListLoaderCallbacks? = null
    /**
     * Computed by refreshFeed from the calendar, period, due date and current time just before
     * loadFeedData puts it into the loader arguments.
     */
    @JvmField var maxDailyTipOrder: Int = 0
    @JvmField var pendingPromoWidget: StringScheduleModule? = null
    /**
     * Due date from the profile. Long.MIN_VALUE means not known yet, so the first
     * applyAccountState does not count as a change; onCreate restores it from saved state, so a
     * real change across recreation is still detected.
     */
    @JvmField var weekDate: Long = Long.MIN_VALUE
    /**
     * The profile's stored "cddex" value, or its due date when that value is absent, or
     * Long.MIN_VALUE when the profile has no account.
     */
    @JvmField var monthIndex: Long = Long.MIN_VALUE
    /**
     * Both child ids are -1 without an account. A previous value of -1 means the first assignment
     * is not counted as a child change.
     */
    @JvmField var activeChildId: Long = -1L
    @JvmField var activeLocalChildId: Long = -1L
    @JvmField var loadedItems: ArrayList<*>? = null
    /**
     * Fixed delay for scheduleRefresh: 3,300,000 ms divided by 60,000 ms per minute gives 55
     * minutes.
     */
    @JvmField val refreshDelayMillis: Long = 3300000L
    /**
     * Both keys default to "i" when there is no account. onAccountReady compares them with the
     * profile's "m_msys" and "m_msys_lqd" values, and a difference rebuilds the adapter if it has
     * feeding logs.
     */
    @JvmField var sessionKey: String? = "i"
    @JvmField var trackingKey: String? = "i"
    /**
     * Cleared with unregisterAll in onDestroyView so no dialog observer outlives the view.
     */
    @JvmField val dialogRegistry: ObserverRegistry = ObserverRegistry(FragmentLifecycleListener::class.java)
    /** The feeding rows' relative times: one shared ticker (ActionTask's fragment kind) notifies these (TrackerActivity's pair). */
    @JvmField val tickListeners: ObserverRegistry = ObserverRegistry(TickListener::class.java)
    /**
     * Created in onViewCreated and stopped and set to null in onDestroyView.
     */
    @JvmField var ticker: PeriodicTicker? = null
    /**
     * One Calendar reused by CalendarUtils.computeVisibleDays on every refreshFeed instead of a
     * new instance per call.
     */
    @JvmField val calendar: Calendar = Calendar.getInstance()
    @JvmField val actionCallbacks: FeedingUpdateCallback = FeedingUpdateCallback(this, 1)
    @JvmField var childItems: List<*>? = null
    @JvmField val searchResultsCallbacks: SearchResultsCallbacks = SearchResultsCallbacks(this, 0)
    /**
     * These callback objects are created once with the fragment and passed to the LoaderManager by
     * id: feedLoaderCallbacks for 0, userLoaderCallbacks for 4, promoWidgetLoaderCallbacks for 8,
     * weeklyLoaderCallbacks for 9, promoLoaderCallbacks for 10, featuredDiscussionsCallbacks for
     * 11 and accountLoaderCallbacks for 16.
     */
    @JvmField val feedLoaderCallbacks: ContentLoaderCallbacks = ContentLoaderCallbacks(this, 0)
    @JvmField val itemCallbacks: FeedingUpdateCallback = FeedingUpdateCallback(this, 0)
    @JvmField val promoWidgetLoaderCallbacks: ContentLoaderCallbacks = ContentLoaderCallbacks(this, 1)
    @JvmField val userLoaderCallbacks: SearchResultsCallbacks = SearchResultsCallbacks(this, 1)
    @JvmField val weeklyLoaderCallbacks: PromoScheduleLoaderCallbacks = PromoScheduleLoaderCallbacks(this)
    @JvmField val promoLoaderCallbacks: FeedingLogsLoaderCallbacks = FeedingLogsLoaderCallbacks(this)
    @JvmField val featuredDiscussionsCallbacks: FeaturedDiscussionsLoaderCallbacks = FeaturedDiscussionsLoaderCallbacks(this)


    /**
     * Posts to the main looper, so refreshExpiredAds runs on the UI thread.
     */
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance because Handler.removeCallbacks matches by identity; scheduleRefresh
     * and onDestroyView can only cancel the pending refresh through this same object.
     */
    @JvmField val refreshRunnable: Runnable =
        Runnable { refreshExpiredAds() }
    @JvmField val displayAdCallbacks: BannerAdLoaderCallbacks3 = BannerAdLoaderCallbacks3(this)
    @JvmField val nativeAdCallbacks: NativeAdLoaderCallbacks4 = NativeAdLoaderCallbacks4(this)
    @JvmField val articleLoaderCallbacks: RecommendedProductsLoaderCallbacks = RecommendedProductsLoaderCallbacks(this)
    @JvmField val recommendedProductListener: RecommendedAdsListener4 = RecommendedAdsListener4(this)
    @JvmField val dailyDealsListener: RecommendedAdsListener3 = RecommendedAdsListener3(this)
    @JvmField val accountLoaderCallbacks: ContentLoaderCallbacks = ContentLoaderCallbacks(this, 2)
    @JvmField val feedingCallbacks: FeedCallbacks = FeedCallbacks(this, 6)
    /**
     * Given to the adapter in onViewCreated as its callbacks object.
     */
    @JvmField val adapterCallbacks: ContentLoaderCallbacks = ContentLoaderCallbacks(this, 3)

    /**
     * Registered for ACTION_DAILY_DEALS_STATE_CHANGED in onViewCreated and unregistered in
     * onDestroyView through the same LocalBroadcastManager context.
     */
    @JvmField val countryReceiver: CountryChangeReceiver = CountryChangeReceiver(this, 1)

    /**
     * Recomputes the child state and refreshes the feed first, then copies the profile into the
     * adapter. The adapter part is skipped when no adapter exists yet, because onViewCreated reads
     * the profile when it builds the adapter.
     */
    final override fun onAccountValidated(profile: AccountProfile, settings: AccountSettings) {
        val changes = applyAccountState(profile)
        refreshFeed(changes[0], changes[1])
        val adapter = feedAdapter ?: return
        // The rebuilds below run while notifyEnabled is off. The last step turns it back on and
        // rebuilds once more if anything changed.
        adapter.notifyEnabled = false
        // requireContext throws IllegalStateException when the fragment is not attached, so a
        // detached fragment stops here before it touches the adapter.
        requireContext()
        val profileInfo = ProfileInfo.create(profile)
        var dataChanged = false
        if (adapter.profileInfo != profileInfo) {
            adapter.profileInfo = profileInfo
            adapter.rebuildItems()
            dataChanged = true
        }
        if (profile.hasAccount()) {
            // Reads the int stored under "ach_brthexp", 0 when absent. For example, a stored 3
            // against adapter.stage 2 calls updateChildModeInfo(3, isChildMode) and marks the data
            // as changed.
            val birthExpectedDate = profile.getInt(0, profile.account, "ach_brthexp")
            if (adapter.stage != birthExpectedDate) {
                adapter.updateChildModeInfo(birthExpectedDate, adapter.isChildMode)
                adapter.rebuildItems()
                dataChanged = true
            }
        }
        adapter.notifyEnabled = true
        if (dataChanged) {
            adapter.rebuildItems()
        }
    }

    /**
     * Error 47 opens the customize dialog in its two-button form: Cancel on the left and a confirm
     * action on the right.
     */
    final override fun onAuthError(error: Int) {
        if (error == 47) {
            showCustomizeDialog(false)
        }
    }

    final override fun isScreenTrackable(): Boolean {
        // Tracking requires currentArticle to be set in addition to the base rules.
        return super.isScreenTrackable() && currentArticle != null
    }

    /**
     * Same steps as onAccountValidated, plus a check of the two profile keys that can rebuild the
     * feeding rows.
     */
    final override fun onAccountReady(profile: AccountProfile) {
        val changes = applyAccountState(profile)
        refreshFeed(changes[0], changes[1])
        val adapter = feedAdapter ?: return
        adapter.notifyEnabled = false
        requireContext()
        val profileInfo = ProfileInfo.create(profile)
        var dataChanged = false
        if (adapter.profileInfo != profileInfo) {
            adapter.profileInfo = profileInfo
            adapter.rebuildItems()
            dataChanged = true
        }
        if (profile.hasAccount()) {
            val birthExpectedDate = profile.getInt(0, profile.account, "ach_brthexp")
            if (adapter.stage != birthExpectedDate) {
                adapter.updateChildModeInfo(birthExpectedDate, adapter.isChildMode)
                adapter.rebuildItems()
                dataChanged = true
            }
            // If either stored key differs from the cached one, both are refreshed from the
            // profile. The adapter is rebuilt only when it already holds feeding logs, since
            // otherwise no row depends on them.
            if (sessionKey != profile.getString("m_msys", "i") ||
                trackingKey != profile.getString("m_msys_lqd", "i")
            ) {
                if (profile.hasAccount()) {
                    sessionKey = profile.getString("m_msys", "i")
                    trackingKey = profile.getString("m_msys_lqd", "i")
                } else {
                    trackingKey = "i"
                    sessionKey = "i"
                }
                val items = adapter.feedingLogs
                if (items != null && !items.isEmpty()) {
                    adapter.rebuildItems()
                    dataChanged = true
                }
            }
        }
        adapter.notifyEnabled = true
        if (dataChanged) {
            adapter.rebuildItems()
        }
    }

    /**
     * Builds on the parent's tracking info with fixed homescreen and feed labels and a content
     * stage taken from screenId.
     */
    final override fun getTrackingInfo(): ScreenSourceContext {
        val source = ScreenSourceContext(parentTrackingInfo)
        source.pageType = "homescreen"
        source.subSource = "homescreen"
        source.section = "feed"
        val currentScreenId = screenId
        // The screen id packs two values: the high 16 bits and the low 16 bits
        source.contentStage = AdManager.buildContentStageBabyJustMonth(
            currentScreenId shr 16,
            currentScreenId.toShort().toInt()
        )
        return source
    }

    /**
     * Resolves a color resource through the attached context; requireContext throws if the
     * fragment is detached.
     */
    final override fun getScrollOffset(): Int {
        return ContextCompat.getColor(requireContext(), 2131099949)
    }

    final override fun getSubtitle(): String {
        return "Parenting_feed"
    }

    /**
     * Sends the screen view with the same "Parenting_feed" name that getSubtitle returns and the
     * "Parenting" label that getDescription returns.
     */
    final override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Parenting_feed", "Parenting", null)
    }

    final override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    final override fun getDescription(): String {
        return "Parenting"
    }

    final override fun getLink(): String {
        return "homescreen"
    }

    final override fun onResultCancelled(id: Int, bundle: Bundle?) {}

    /** The customize dialog's Clear reports its step after its result (onResultReceived); nothing more to do. */
    final override fun onStepChanged(state: Int) {}

    /**
     * Adds "csw" to the native article ad extras, built from the two halves of screenId split the
     * same way as in getTrackingInfo. buildAdOptions uses the result as the ad's extra parameters.
     */
    fun buildNativeArticleExtras(article: Article): Bundle {
        val builder = AdManager.buildNativeArticleAdExtras(article)
        val currentScreenId = screenId
        builder.putString(
            "csw",
            AdManager.buildContentStageBaby(currentScreenId shr 16, currentScreenId.toShort().toInt())
        )
        return builder
    }

    /**
     * Clears the ad loader, then empties the adapter's slots only if at least one slot is filled.
     * In that case all slots are set to null, the pending modules and items are dropped and the
     * adapter is rebuilt once before returning; if every slot is already null the adapter is left
     * alone.
     */
    fun clearAds() {
        adsLoader!!.clearAds()
        val adapter = feedAdapter!!
        val slots = adapter.adSlots
        for (slot in slots) {
            if (slot != null) {
                Arrays.fill(slots, null)
                adapter.pendingModules = null
                adapter.pendingItems = null
                adapter.rebuildItems()
                return
            }
        }
    }

    /**
     * Delegates to the same TrackingManager check used for the promo widget's EXTRA_ENABLED flag
     * and for the join-group tracking.
     */
    final override fun isDisplayable(): Boolean {
        return TrackingManager.isMissingOrInactive(currentArticle)
    }

    /**
     * Caches the LoaderManager until onViewCreated or onDestroyView clears the field.
     */
    fun getLoaderManagerHelper(): LoaderManager {
        if (loaderManager == null) {
            loaderManager = LoaderManager.getInstance(this)
        }
        return loaderManager!!
    }

    /**
     * Derives the child's age, period and ids from the profile and returns [changed,
     * childChanged], which callers pass to refreshFeed as force and isPresentation. Example: with
     * weekDate still Long.MIN_VALUE, a new due date does not set birthDateChanged, so the first
     * call returns [false, false].
     */
    fun applyAccountState(profile: AccountProfile): BooleanArray {
        val birthDate = profile.getDueDate()
        val previousLocalChildId = activeLocalChildId
        val previousBirthDate = weekDate
        var dueDate = Long.MIN_VALUE
        val birthDateChanged = previousBirthDate != birthDate && previousBirthDate != Long.MIN_VALUE
        activeLocalChildId = if (profile.hasAccount()) profile.getChildLocalId() else -1L
        weekDate = birthDate
        val account = profile.account
        if (account != null) {
            val storedDueDate = profile.getLong(Long.MIN_VALUE, account, "cddex")
            // A stored "cddex" value wins; Long.MIN_VALUE means nothing is stored, and the
            // profile's due date is used instead.
            dueDate = if (storedDueDate == Long.MIN_VALUE) profile.getDueDate() else storedDueDate
        }
        monthIndex = dueDate
        val age = PregnancyWeek(birthDate)
        childAge = age
        // The progress values can be negative; weeks are clamped to at least 0, and months to
        // 0..35 below, so a month of 40 becomes 35 and -2 becomes 0.
        ageWeeks = age.progress.getWeeksSinceDueDate()
        if (ageWeeks < 0) {
            ageWeeks = 0
        }
        var months = age.progress.getCurrentMonth()
        if (months < 0) {
            months = 0
        }
        ageMonths = if (months > 35) 35 else months
        val childChanged = previousLocalChildId != activeLocalChildId && previousLocalChildId != -1L
        // The period jumps back to the child's first period when another child becomes active,
        // when the due date changes or when the current screenId is not a valid period; otherwise
        // the period the user paged to is kept.
        if (childChanged || !CalendarUtils.isValidPeriod(screenId) || birthDateChanged) {
            screenId = CalendarUtils.getFirstPeriod(age)
        }
        val changed = childChanged || birthDateChanged
        // The server child id is updated last and plays no part in the returned flags.
        activeChildId = if (profile.hasAccount()) profile.getChildServerId() else -1L
        return booleanArrayOf(changed, childChanged)
    }

    /**
     * True when the shown period is the child's own first period; childAge must already be set by
     * applyAccountState.
     */
    fun isDefaultRange(): Boolean {
        return screenId == CalendarUtils.getFirstPeriod(childAge!!)
    }

    /**
     * The child's reads (loader 1) belong to the period of the child's age only: loader 1 starts
     * only for it, and a result that arrives after the user paged to another period is not kept.
     */
    fun canShowChildItems(): Boolean {
        return isDefaultRange()
    }

    /**
     * Starts the loaders for the current period with one shared argument bundle. With force,
     * restartLoader discards any data already loaded for these ids; without it, initLoader keeps
     * an existing loader and its data.
     */
    fun loadFeedData(force: Boolean) {
        val args = Bundle()
        val user = presenter.getAuthState()
        val userId = user.userId
        args.putLong(IntentActions.EXTRA_USER_ID, userId)
        args.putLong(IntentActions.EXTRA_START_TIME, weekDate)
        args.putInt(screenIdKey, screenId)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, user.account)
        args.putLong(activeLocalChildIdKey, activeLocalChildId)
        args.putInt(maxDailyTipOrderKey, maxDailyTipOrder)
        val loaderHelper = getLoaderManagerHelper()
        val feedCallbacks = feedLoaderCallbacks
        if (force) {
            loaderHelper.restartLoader(0, args, feedCallbacks)
        } else {
            loaderHelper.initLoader(0, args, feedCallbacks)
        }
        // Loaders 9 and 10 start only in the child's own period; in other periods they are neither
        // started nor restarted.
        if (isDefaultRange()) {
            val weeklyCallbacks = weeklyLoaderCallbacks
            if (force) {
                loaderHelper.restartLoader(9, args, weeklyCallbacks)
            } else {
                loaderHelper.initLoader(9, args, weeklyCallbacks)
            }
            val promoCallbacks = promoLoaderCallbacks
            if (force) {
                loaderHelper.restartLoader(10, args, promoCallbacks)
            } else {
                loaderHelper.initLoader(10, args, promoCallbacks)
            }
        }
        // Loader 4 is started only for a signed-in user (id above 0) and uses initLoader even when
        // force is set; without a user it is destroyed.
        if (userId > 0L) {
            loaderHelper.initLoader(4, args, userLoaderCallbacks)
            return
        }
        LoaderUtils.destroyLoader(loaderHelper, 4)
    }

    final override fun getLabel(): String {
        return "YOUR_TRACKING_ID"
    }

    /**
     * Widget loading goes through loader 8, whose loader is compared with the new request before
     * it is reused.
     */
    fun loadPromoWidget(widget: StringScheduleModule) {

        // Outside the default range the widget is dropped; with no currentArticle it is parked in
        // pendingPromoWidget instead of being loaded.
        if (isDefaultRange()) {
            if (currentArticle != null) {
                val args = Bundle(3)
                val widgetId = widget.label
                val account = presenter.getAuthState().account
                val trackingAllowed = TrackingManager.isMissingOrInactive(currentArticle)
                args.putString(promoWidgetIdKey, widgetId)
                args.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
                args.putBoolean(IntentActions.EXTRA_ENABLED, trackingAllowed)
                val loaderHelper = getLoaderManagerHelper()
                val loader = loaderHelper.getLoader<Any>(8) as AccountTextLoader?
                val callbacks = promoWidgetLoaderCallbacks
                // Restarts loader 8 when its text, account or ssl flag differs from the new
                // request. Otherwise initLoader reuses the existing loader, or creates one when
                // none exists.
                if (loader != null && (widgetId != loader.text || account != loader.account ||
                            trackingAllowed != loader.ssl)
                ) {
                    loaderHelper.restartLoader(8, args, callbacks)
                    return
                }
                loaderHelper.initLoader(8, args, callbacks)
                return
            }
            pendingPromoWidget = widget
        }
    }

    /**
     * Loads the featured discussions of the "breastfeeding" group (loader 11), restarting a loader
     * that exists so every recent feeding result brings a fresh list. The last-feedings loader (10)
     * calls this when the child has a recent feeding or sleep entry.
     */
    fun loadFeaturedDiscussions() {
        // Restarting an existing loader 11 drops its previous result, so the callbacks get a newly
        // loaded list.
        val args = Bundle(2)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account)
        args.putString(communityFeaturedDiscussionsGroupGuidKey, "breastfeeding")
        val loaderHelper = getLoaderManagerHelper()
        if (loaderHelper.getLoader<Any>(11) != null) {
            loaderHelper.restartLoader(11, args, featuredDiscussionsCallbacks)
        } else {
            loaderHelper.initLoader(11, args, featuredDiscussionsCallbacks)
        }
    }

    /**
     * Collects the url and provider of every curated entry and of every video in feedEntries into
     * two parallel lists, so index i in both arrays belongs to the same entry.
     */
    fun fetchPendingFeedItems() {

        // Does nothing while the fragment is being removed.
        if (isRemoving) {
            return
        }
        val feedIds = LinkedList<String?>()
        val creatives = LinkedList<String?>()
        val curatedEntries = this.curatedEntries
        if (curatedEntries != null) {
            for (entry in curatedEntries) {
                feedIds.add(entry.url)
                creatives.add(entry.provider)
            }
        }
        val sponsoredEntries = feedEntries
        if (sponsoredEntries != null) {
            for (sponsor in sponsoredEntries) {
                // Only the videos among feedEntries are looked up; other entries are skipped.
                val impression = sponsor as? VideoEntry
                if (impression != null) {
                    feedIds.add(impression.url)
                    creatives.add(impression.provider)
                }
            }
        }
        val userId = presenter.getAuthState().userId
        // With nothing to look up or no signed-in user, loader 3 is destroyed instead of being
        // asked to load.
        if (feedIds.isEmpty() || userId <= 0L) {
            LoaderUtils.destroyLoader(getLoaderManagerHelper(), 3)
            return
        }
        val job: AdsBindingLoader? = itemStateLoader
        if (job != null) {
            job.requestLoad(
                userId,
                creatives.toTypedArray<String?>(),
                feedIds.toTypedArray<String?>()
            )
        }
    }

    /**
     * Request 1 opens settings, request 2 reads a Group2 under groupKey and passes it to
     * handleError, and any other id is ignored. For request 2 the response must not be null,
     * because of the !!.
     */
    final override fun onAuthResultReceived(requestId: Int, response: Bundle?) {
        if (requestId != 1) {
            if (requestId == 2) {
                val group = AppHelpers.getParcelableCompat(response!!, groupKey, Group2::class.java)
                if (group != null) {
                    handleError(group)
                }
            }
            return
        }
        openSettings()
    }

    /**
     * Resets impressions when forced, hides the snackbar, and stops early when the child's month
     * is not valid for the born state; in that case neither the header nor the loaders are
     * updated.
     */
    fun refreshFeed(force: Boolean, isPresentation: Boolean) {
        if (force) {
            impressionTracker!!.resetAll()
        }
        dismissBar(snackbar)
        val age = childAge!!
        val babyBorn = accountProfile.isBabyBorn()
        if (!age.progress.isMonthValid(babyBorn)) return
        // Jumps to the top only when both flags are set, which for the account callbacks means the
        // active child changed.
        if (force && isPresentation) {
            recyclerView!!.scrollToPosition(0)
        }
        val header = this.header!!
        val currentScreenId = screenId
        // Each arrow is shown only when the neighbouring period is valid. INVISIBLE rather than
        // GONE keeps its space, so the title does not shift.
        if (CalendarUtils.isValidPeriod(CalendarUtils.getPreviousPeriod(currentScreenId))) {
            header.previousButton.visibility = View.VISIBLE
        } else {
            header.previousButton.visibility = View.INVISIBLE
        }
        if (CalendarUtils.isValidPeriod(CalendarUtils.getNextPeriod(currentScreenId))) {
            header.nextButton.visibility = View.VISIBLE
        } else {
            header.nextButton.visibility = View.INVISIBLE
        }
        header.titleView.text = null
        // Must be computed before loadFeedData, which copies it into the loader arguments.
        maxDailyTipOrder = CalendarUtils.computeVisibleDays(calendar, screenId, weekDate, System.currentTimeMillis())
        // Runs the update through applyWithScrollPreserved, so a list that was at the top stays
        // pinned there.
        applyWithScrollPreserved(FeedingUpdateCallback(this, 1))

        // Feed trackers are active, and have feeding enabled, only in the child's own period; a
        // forced refresh first resets them.
        val controller = feedController
        if (controller != null) {
            if (force) {
                controller.resetAll()
            }
            val defaultRange = isDefaultRange()
            val trackers = controller.feeds
            for (i in trackers.indices) {
                trackers[i].active = defaultRange
            }
            val activeTrackers = controller.feeds
            for (i in activeTrackers.indices) {
                activeTrackers[i].feedingEnabled = defaultRange
            }
        }
        loadFeedData(force)
    }

    /**
     * Does nothing unless the adapter's profile info has a due date. When the account needs sync 1
     * it opens SettingsActivity; otherwise it executes request 1, the same id that
     * onAuthResultReceived routes back to this method.
     */
    fun openSettings() {
        val adapterProfileInfo = feedAdapter!!.profileInfo
        val isConnected = adapterProfileInfo.hasDueDate

        if (!isConnected) {
            return
        }
        val account = presenter.getAuthState()
        if (account.shouldSync(1)) {
            val context = requireContext()
            val settingsIntent = Intent(context, SettingsActivity::class.java)
            settingsIntent.putExtras(SettingsActivity.buildFragmentArgsWithFlag(null))
            startActivity(settingsIntent)
            return
        }
        executeRequest(1, 0, Bundle.EMPTY)
    }

    /**
     * The refresh scheduleRefresh posts: runs refreshDelayMillis (55 minutes) after the last ads
     * arrived and asks again for every ad position asked for so far, dropping the expired ads.
     * Nothing happens once the view is gone (onDestroyView removes the task) or before the article
     * exists. The TTC feed refreshes its ads the same way.
     */
    fun refreshExpiredAds() {
        val loader = adsLoader
        if (loader != null && currentArticle != null && view != null) {
            loader.updateState(0, true)
        }
    }

    /**
     * Removes any pending refresh before posting, so at most one is queued and each call restarts
     * the countdown. For example, calls at minute 0 and minute 10 lead to a single refresh at
     * minute 65.
     */
    fun scheduleRefresh() {

        val handler = mainHandler
        val runnable = refreshRunnable
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshDelayMillis)
    }

    /**
     * Shows an InfoDialog titled with the group's title, runs the join command for the group and
     * records the join in tracking only when the TrackingManager check allows it.
     */
    fun handleError(group: Group2) {
        val user = presenter.getAuthState()
        val context = requireContext()
        val account = user.account
        val groupId = group.title.toString()
        InfoDialog.newInstance(requireContext(), groupId).show(childFragmentManager, welcomeDialogTag)

        GroupStateCommand.createJoin(account, group).execute(context, null)

        if (TrackingManager.isMissingOrInactive(currentArticle)) {
            tracker.trackJoinGroup(
                "Parenting",
                "Parenting_feed", group.title.toString(),
                group.attachments
            )
        }
    }

    /**
     * Builds the dialog entirely through its argument bundle. The arguments come from
     * ArgsBuilder(48), and onResultReceived handles result id 48 by turning the feeding rows off.
     */
    fun showCustomizeDialog(activeReminders: Boolean) {
        val context = requireContext()
        val builder = ArgsBuilder(48)

        val dialogArgs = builder.bundle as Bundle

        dialogArgs.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, 2131231624)

        val scaleType = ImageView.ScaleType.CENTER_INSIDE
        dialogArgs.putString(BaseDialogFragment.IMAGE_SCALE_TYPE_KEY, scaleType.name)

        dialogArgs.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(2132017900))

        val description = context.getString(2132017899)

        val styledText = SpannableString(description)

        val boldText = context.getString(2132017200)

        // indexOf finds only the first occurrence of the bold string, and the description must
        // contain it for setSpan to get a valid range.
        val startIndex = description.indexOf(boldText)

        val endIndex = startIndex + boldText.length

        styledText.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        dialogArgs.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, styledText)

        // With active reminders the dialog has only a right button; otherwise it gets a Cancel
        // button on the left and a confirm button on the right.
        if (activeReminders) {
            dialogArgs.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132018826))
        } else {
            dialogArgs.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(android.R.string.cancel))
            dialogArgs.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132017898))
        }

        val baseDialog = BaseDialogFragment()
        baseDialog.setArguments(dialogArgs)
        // Shown in the child fragment manager under hideTrackersDialogTag.
        baseDialog.show(childFragmentManager, hideTrackersDialogTag)
    }

    final override fun getImageUrl(): String {
        return "homescreen"
    }

    /**
     * Checks before the update whether the list can scroll up, meaning it is scrolled away from
     * the top. If it was at the top, it is pinned back to position 0 afterwards, so rows added
     * above do not push the view down; a scrolled list keeps its position.
     */
    fun applyWithScrollPreserved(action: Applier) {

        val canScrollUp = recyclerView!!.canScrollVertically(-1)
        action.apply()
        if (!canScrollUp) {
            layoutManager!!.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Recomputes the child state from the current profile and refreshes, the same way the account
     * callbacks do.
     */
    final override fun onRetryScheduled(id: Long, renew: Boolean) {
        val changes = applyAccountState(accountProfile)
        refreshFeed(changes[0], changes[1])
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // The observer and feed controller are created here because onCreate uses feedController
        // with !!, and attach comes before create in the fragment lifecycle.
        customTabsObserver = CustomTabsLifecycleObserver(context)
        val controller = FeedController.getOrCreate(
            context,
            "Parenting",
            "Parenting_feed"
        )
        feedController = controller
        controller.setLoadingEnabled(true)
        // The host that provides the AppBarLayout is found through CommonUtils.findCallbackHost;
        // onCreateView and onDestroyView use it with !!.
        appBarHost = CommonUtils.findCallbackHost(
            this,
            AppBarProvider::class.java
        )
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedController!!.onActivityCreated(savedInstanceState)

        val arguments = requireArguments()
        // The saved state wins over the arguments; when neither holds the key, the field's current
        // value is kept.
        screenId = (savedInstanceState ?: arguments).getInt(screenIdKey, screenId)
        val savedState: SelectionState?
        if (savedInstanceState != null) {
            savedState = AppHelpers.getParcelableCompat(
                savedInstanceState,
                adapterStateKey,
                SelectionState::class.java
            )
            // weekDate is restored only from saved state, so applyAccountState below compares the
            // profile with the date the previous instance saw and notices a real change.
            weekDate = savedInstanceState.getLong(IntentActions.EXTRA_START_TIME, Long.MIN_VALUE)
        } else {
            savedState = null
        }
        // Without saved selection state a new SelectionState is used, so the adapter never gets
        // null.
        adapterState = savedState ?: SelectionState()

        // Derives childAge and screenId before any view exists; later refreshFeed and
        // isDefaultRange calls depend on them.
        applyAccountState(accountProfile)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val appBarLayout = appBarHost!!.getAppBarLayout()
        // The app bar's current animator is kept and handed to the header listener, so
        // onDestroyView can put it back.
        val stateListAnimator = appBarLayout.stateListAnimator

        appBarLayout.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(appBarLayout.context, 2130837507)

        val headerView: View = inflater.inflate(2131623974, appBarLayout, false)
        // The header is added to the host's app bar, not to this fragment's layout, so
        // onDestroyView must remove it.
        appBarLayout.addView(headerView)

        edgeToEdgeImpl.setEnabledState(headerView, true)

        val headerChild = appBarLayout.findViewById<View>(R.id.toolbar)

        val appBarHeaderParams = headerChild
            .layoutParams as AppBarLayout.LayoutParams

        // The toolbar's original scroll flags are saved before SCROLL is added and are given to
        // the header listener for onDestroyView.
        val originalFlags = appBarHeaderParams.scrollFlags
        appBarHeaderParams.scrollFlags =
            originalFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL

        val header = ToolbarCollapseListener(headerView, headerChild, originalFlags, stateListAnimator)

        appBarLayout.addOnOffsetChangedListener(header)
        this.header = header

        // Only the feed layout is returned; the header stays in the app bar.
        return inflater.inflate(2131624245, container, false)
    }

    /**
     * Undoes each app bar change from onCreateView and releases what onViewCreated registered.
     */
    final override fun onDestroyView() {
        super.onDestroyView()

        val header = this.header!!
        val appBar = appBarHost!!.getAppBarLayout()
        val recycler = recyclerView
        val currentAnimator = appBar.stateListAnimator
        val originalAnimator = header.elevationAnimator
        // The animator is put back only when the current one is not the saved instance.
        if (currentAnimator !== originalAnimator) {
            appBar.stateListAnimator = originalAnimator
        }
        val scrollListener = header.scrollListener
        if (scrollListener != null) {
            recycler!!.removeOnScrollListener(scrollListener)
            header.scrollListener!!.release()
        }
        appBar.removeView(header.root)
        appBar.removeOnOffsetChangedListener(header)
        val layoutParams = header.headerView.layoutParams as AppBarLayout.LayoutParams
        val scrollFlags = layoutParams.scrollFlags
        // The scroll flags are compared with the value stored on the header listener,
        // header.collapsedPadding, and set back to it when they differ.
        val originalFlags = header.collapsedPadding

        if (originalFlags != scrollFlags) {
            layoutParams.scrollFlags = originalFlags
        }
        header.previousButton.setOnClickListener(null)
        header.nextButton.setOnClickListener(null)

        // Unregisters through the same context used for registration in onViewCreated.
        val provider = countryProvider!!
        LocalBroadcastManager.getInstance(provider.context).unregisterReceiver(countryReceiver)

        dismissBar(snackbar)
        dismissBar(pendingSnackbar)

        dialogRegistry.unregisterAll()
        // Cancels the pending ad refresh so refreshExpiredAds cannot run after the view is gone.
        mainHandler.removeCallbacks(refreshRunnable)
        // Drops the rows' listeners and stops the ticker so nothing ticks after the view is gone.
        tickListeners.unregisterAll()
        ticker?.stop()
        ticker = null

        // Ads are cleared and the cached LoaderManager is dropped; onViewCreated sets up both
        // again.
        adsLoader!!.clearAds()
        loaderManager = null
    }

    final override fun onPause() {
        super.onPause()
        // Records when the screen was paused on the controller's refresh helper.
        feedController!!.refreshHelper.timestamp = System.currentTimeMillis()
    }

    final override fun onResume() {
        super.onResume()
        // Ad results that arrived while the screen was not resumed are handed to the feed now.
        adsLoader?.dispatchPending()
    }

    /**
     * Saves the period, selection state and due date that onCreate reads back.
     */
    final override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
        outState.putInt(screenIdKey, screenId)
        outState.putParcelable(adapterStateKey, adapterState)
        outState.putLong(IntentActions.EXTRA_START_TIME, weekDate)
    }

    /**
     * The feed controller is resumed and paused in step with the fragment's start and stop.
     */
    final override fun onStart() {
        super.onStart()
        feedController!!.resume()
    }

    final override fun onStop() {
        super.onStop()
        feedController!!.pause()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ticker is created idle; the first feeding row bound starts it.
        ticker = PeriodicTicker(ActionTask(this, 9))
        // Drops the cached LoaderManager so getLoaderManagerHelper fetches it again for this view.
        loaderManager = null

        // Starts the two keys from the profile so that onAccountReady only rebuilds on a later
        // difference.
        val user = accountProfile
        if (user.hasAccount()) {
            sessionKey = user.getString("m_msys", "i")
            trackingKey = user.getString("m_msys_lqd", "i")
        } else {
            trackingKey = "i"
            sessionKey = "i"
        }

        imageLoader = BitmapShaders.from(this)
        impressionTracker = createForFragment(this, tracker)

        val viewContext = view.context
        val nativeArticlePrefs = RemoteConfigReader.getProvider(viewContext)
        val viewPositions = nativeArticlePrefs.getContentPositions()
        configuredAdPositions = viewPositions
        val viewPositionNos = viewPositions.size

        // Ad positions are generated from the count of configured positions alone, not from their
        // values.
        adPositions = AdUtils.generatePositions(viewPositionNos)

        val preloadCount = RemoteConfigReader.getProvider(viewContext).getLayoutVariant()
        // Clamps the remote layout variant into 0..count: -1 gives 0, and 5 with three configured
        // positions gives 3.
        val reminderFeedStartPosition = Math.min(if (preloadCount < 0) 0 else preloadCount, viewPositionNos)

        nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(viewContext, imageLoader!!)
        inlineAdsEnabled = RemoteConfigReader.isSetting49Enabled(viewContext)
        cardLayoutEnabled = RemoteConfigReader.getProvider(viewContext).isPregnancyCommonSymptomsAdsEnabled()

        adsLoader = FeedAdLoader.create(
            this,
            adPositions!!,
            reminderFeedStartPosition,
            ContentLoaderCallbacks(this, 4)
        )

        filterState = FilterState()

        val filterProfile = accountProfile
        // Without an account, or with an empty stored value, nothing is parsed and every filter
        // flag keeps its default.
        var btd = ""
        if (filterProfile.hasAccount()) {
            btd = filterProfile.getString("btdad", "") ?: ""
        }

        if (btd.isNotEmpty()) {
            // The stored value is a JSON array of ints, e.g. "[1,2,3]"
            val btdMinutes = btd.substring(1, btd.length - 1).split(",")

            btdMinutes
                .map { it.trim().toInt() }
                .forEach {
                    filterState!!.setFlag(it, false)
                }
        }

        val feedCallbackHolder = feedingCallbacks
        // Needs the header created in onCreateView; the same callbacks object is also used for the
        // adapter's click listener below.
        this.header!!.stageNavigator = feedCallbackHolder

        progressView = view.findViewById<View>(android.R.id.progress)

        val defaultAnimator = ScaleItemAnimator(view.resources)

        val context = view.context

        recyclerView = view.findViewById<RecyclerView>(R.id.singlepage_view)

        val linearLayoutManager = LinearLayoutManager(context)
        // Children are recycled when the RecyclerView detaches from its window.
        linearLayoutManager.recycleChildrenOnDetach = true
        layoutManager = linearLayoutManager

        recyclerView!!.layoutManager = linearLayoutManager

        recyclerView!!.itemAnimator = defaultAnimator

        val dividerHeight = context.resources.getDimensionPixelSize(2131165560)
        // Adds the header spacing decoration with the dimension read just above.
        recyclerView!!.addItemDecoration(HeaderSpacingDecoration(dividerHeight, 1))

        recyclerView!!.addItemDecoration(SpacingItemDecoration(context))

        AdUtils.addDebugInfo(recyclerView!!)

        val displayedRowsNo = RemoteConfigReader.getProvider(context).getModuleNames()
        val creator = ProfileInfo.create(accountProfile)
        val birthProfile = accountProfile
        val expectedDate = birthProfile.getInt(0, birthProfile.account, "ach_brthexp")

        // The ad spacing decoration is added only when the ad strategy supports dividers, and the
        // card decoration only when the card layout is enabled.
        if (nativeAdStrategy!!.isDividerSupported()) {
            recyclerView!!.addItemDecoration(AdSpacingDecoration(context))
        }
        if (cardLayoutEnabled) {
            recyclerView!!.addItemDecoration(CardDecoration(context, 6))
        }

        setupRecyclerInsets(recyclerView!!)

        val content = RemoteConfigReader.getCommerceModuleContent(context)
        val featureConfig = content.dailyDeals
        featureEnabled = featureConfig.isEnabled
        featureVariant = featureConfig.itemsCount

        val tracker = impressionTracker
        // The adapter takes the selection state, the filter, the configured positions, the profile
        // info, the "ach_brthexp" value and the ad strategy gathered above.
        val adapter = ModuleAdapter(
            context,
            adapterCallbacks,
            defaultAnimator,
            adapterState!!,
            filterState,
            displayedRowsNo,
            configuredAdPositions!!,
            creator,
            expectedDate,
            nativeAdStrategy!!,
            imageLoader!!,
            content,
            Handler(Looper.getMainLooper()),
            tracker,
            this
        )
        feedAdapter = adapter

        val articlePositions: IntArray
        val adPositionRows: IntArray
        if (inlineAdsEnabled) {
            articlePositions = IntArray(0)
            adPositionRows = adPositions!!
        } else {
            articlePositions = adPositions!!
            adPositionRows = IntArray(0)
        }

        // Positions are written only if either list differs. Filled slots are then emptied,
        // pending modules and items are placed again and the adapter is rebuilt once if anything
        // moved.
        if (!Arrays.equals(adapter.nativeAdPositions, articlePositions) ||
            !Arrays.equals(adapter.inlineAdPositions, adPositionRows)
        ) {
            adapter.nativeAdPositions = articlePositions
            adapter.inlineAdPositions = adPositionRows
            val slots = adapter.adSlots
            var slotsChanged = false
            for (slot in slots) {
                if (slot != null) {
                    Arrays.fill(slots, null)
                    slotsChanged = true
                    break
                }
            }
            val nativeAds = adapter.pendingModules
            if (nativeAds != null) {
                PregnancyModeAdapter.fillPlacedItems(nativeAds, slots)
                slotsChanged = true
            }
            val inlineAds = adapter.pendingItems
            if (inlineAds != null) {
                PregnancyModeAdapter.fillAdSlots(inlineAds, slots)

                slotsChanged = true
            }
            if (slotsChanged) {
                adapter.rebuildItems()
            }
        }

        val itemAdapter = feedAdapter!!
        // Clicks are routed to the same feedingCallbacks object that the header uses as its stage
        // navigator.
        itemAdapter.clickListener = ClickListener(itemAdapter, feedCallbackHolder, 2)

        val callbacksAdapter = feedAdapter!!
        callbacksAdapter.discussionCallbacks = searchResultsCallbacks
        callbacksAdapter.promoCallback = userLoaderCallbacks
        callbacksAdapter.milestoneCallbacks = actionCallbacks
        callbacksAdapter.currentBaby = BabyProfile(this)

        // The stored "btd_enabled" flag defaults to true, and a missing account also counts as
        // enabled.
        val btdEnabled: Boolean
        if (accountProfile.hasAccount()) {
            val enabledProfile = accountProfile
            btdEnabled = enabledProfile.getBoolean(enabledProfile.account, "btd_enabled", true)
        } else {
            btdEnabled = true
        }
        callbacksAdapter.feedingEnabled = btdEnabled

        val listenerAdapter = feedAdapter!!
        // The adapter's babyProfile is the same BabyProfile instance as currentBaby.
        listenerAdapter.babyProfile = callbacksAdapter.currentBaby
        listenerAdapter.feedingPresenter = FeedingPresenter(this)

        // The adapter is attached only after all of its callbacks and flags are set.
        recyclerView!!.adapter = listenerAdapter

        CheckBoxTint.attachToRecyclerView(tracker, recyclerView!!)

        val loaderContext = requireContext()
        this.recommendedProductCallback = RecommendedProductAdLoaderCallback(
            6,
            loaderContext,
            recommendedProductListener
        )

        this.dailyDealsCallback = DailyDealsAdLoaderCallback(
            15, loaderContext, dailyDealsListener
        )

        val loaderHelper = getLoaderManagerHelper()
        // All three loader helpers share the LoaderManager cached by getLoaderManagerHelper.
        playlistShareLoader = ItemListLoaderCallbacks(this, loaderContext, loaderHelper)
        itemStateLoader = AdsBindingLoader(this, loaderContext, loaderHelper)
        sessionLoader = SessionLoaderHost(this, loaderContext, loaderHelper)

        val headerHolder = header!!
        val headerLayout = appBarHost!!.getAppBarLayout()
        val recycler = recyclerView!!
        // Any previous header scroll listener is removed and released before a new one is added,
        // so listeners do not pile up.
        val previousListener = headerHolder.scrollListener
        if (previousListener != null) {
            recycler.removeOnScrollListener(previousListener)
            headerHolder.scrollListener!!.release()
        }
        val headerScrollListener = ScrollListener(headerLayout, 9)
        headerHolder.scrollListener = headerScrollListener
        recycler.addOnScrollListener(headerScrollListener)

        // Ads are refreshed before the first refreshFeed.
        adsLoader!!.refreshAdsIfNeeded()

        // The first load uses initLoader everywhere and does not scroll, so data kept by existing
        // loaders is reused.
        refreshFeed(false, false)

        val applicationContext = loaderContext.applicationContext
        val countries = DailyDealsFeedState(applicationContext)
        countryProvider = countries
        // Computed once, for the user signed in when the view is created.
        countrySupported = countries.isStale(presenter.getAuthState().userId)

        LocalBroadcastManager.getInstance(countryProvider!!.context)
            .registerReceiver(countryReceiver, IntentFilter(IntentActions.ACTION_DAILY_DEALS_STATE_CHANGED))

        val account = accountProfile.account
        val accountLoaderHelper = getLoaderManagerHelper()
        val bundle = Bundle(1)
        bundle.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        val loader = accountLoaderHelper.getLoader<Any>(16) as JournalModeLoader?
        val accountCallbacks = accountLoaderCallbacks
        // Loader 16 is restarted only when its account differs from the current one; otherwise
        // initLoader reuses or creates it.
        if (loader != null && account != loader.account) {
            accountLoaderHelper.restartLoader(16, bundle, accountCallbacks)
        } else {
            accountLoaderHelper.initLoader(16, bundle, accountCallbacks)
        }


        // A second scroll listener reports to this fragment, in addition to the header listener
        // added above.
        recyclerView!!.addOnScrollListener(ScrollListener(this, 10))
    }

    /**
     * Result 47 rebuilds the filter from the dialog's state and stores it; result 48 turns the
     * feeding rows off. Other ids are ignored.
     */
    final override fun onResultReceived(id: Int, bundle: Bundle?) {
        if (id == 47) {
            val profile = accountProfile

            // Without an account, result 47 changes nothing. With one, the bundle must hold a
            // FilterState under the dialog's key, or the cast throws.
            if (profile.hasAccount()) {
                val holder = AppHelpers.getParcelableCompat(
                    bundle!!,
                    "FeedingHistoryFilterDialogFragment.STATE",
                    FilterState::class.java
                ) as FilterState

                val states = holder.entries
                val size = states.size()
                val newFilter = FilterState()

                // Only entries switched off are copied, so the new filter holds the excluded ids.
                // Example: {1: true, 2: false, 3: false} stores "[2,3]", which onViewCreated
                // parses back into flags 2 and 3.
                for (i in 0 until size) {
                    if (!(states.valueAt(i) as Boolean)) {
                        newFilter.setFlag(states.keyAt(i), false)
                    }
                }
                filterState = newFilter

                val disabled = newFilter.getExcludedIds()
                val remindersJson = if (!disabled.isEmpty()) {
                    JSONArray(disabled).toString()
                } else {
                    ""
                }
                profile.setUserValue("btdad", remindersJson)

                // Exactly 8 excluded ids open the customize dialog with active reminders, store
                // "btd_enabled" as "false" and turn the adapter's feeding rows off.
                if (disabled.size == 8) {
                    showCustomizeDialog(true)
                    accountProfile.setUserValue("btd_enabled", false.toString())

                    val adapter = feedAdapter!!
                    adapter.feedingEnabled = false
                    adapter.rebuildItems()
                }

                val adapter = feedAdapter!!
                val currentFilter = filterState
                // The adapter is rebuilt only when its filter differs from the new one.
                if (adapter.filterState != currentFilter) {
                    adapter.filterState = currentFilter
                    adapter.rebuildItems()
                    return
                }
            }
        } else if (id == 48) {
            // Stores "btd_enabled" as "false" and hides the feeding rows without changing the
            // filter.
            accountProfile.setUserValue("btd_enabled", false.toString())

            val adapter = feedAdapter!!
            adapter.feedingEnabled = false
            adapter.rebuildItems()
        }
    }


    /**
     * The bundle keys and dialog tags are prefixed with the fragment's class name, so they do not
     * collide with other entries in the same bundle or fragment manager.
     */
    companion object {
        @JvmField
        val welcomeDialogTag =
            ParentingFeedFragment::class.java.getName() + ".TAG_DIALOG_WELCOME"
        @JvmField
        val customizeDialogTag =
            ParentingFeedFragment::class.java.getName() + ".TAG_DIALOG_CUSTOMIZE"
        @JvmField
        val hideTrackersDialogTag =
            ParentingFeedFragment::class.java.getName() + ".TAG_DIALOG_HIDE_TRACKERS"
        @JvmField
        val screenIdKey =
            ParentingFeedFragment::class.java.getName() + ".SCREEN_ID"
        @JvmField
        val groupKey =
            ParentingFeedFragment::class.java.getName() + ".GROUP"
        @JvmField
        val articleKey =
            ParentingFeedFragment::class.java.getName() + ".ARTICLE"
        @JvmField
        val adapterStateKey =
            ParentingFeedFragment::class.java.getName() + ".ADAPTER_STATE"
        @JvmField
        val productUrlKey =
            ParentingFeedFragment::class.java.getName() + ".PRODUCT_URL"
        @JvmField
        val maxDailyTipOrderKey =
            ParentingFeedFragment::class.java.getName() + ".MAX_DAILY_TIP_ORDER"
        @JvmField
        val promoWidgetIdKey =
            ParentingFeedFragment::class.java.getName() + ".PROMO_WIDGET_ID"
        @JvmField
        val activeLocalChildIdKey =
            ParentingFeedFragment::class.java.getName() + ".ACTIVE_LOCAL_CHILD_ID"
        @JvmField
        val communityFeaturedDiscussionsGroupGuidKey =
            ParentingFeedFragment::class.java.getName() + ".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID"
        @JvmField
        val expectedAdsPositionsKey =
            ParentingFeedFragment::class.java.getName() + ".EXPECTED_ADS_POSITIONS"

        /**
         * The arguments must hold an Article under articleKey; a missing article makes the cast
         * throw. Tracking permission follows the article, and the prebid request id is null when
         * the article has no video.
         */
        @JvmStatic
        fun buildAdOptions(
            fragment: ParentingFeedFragment,
            args: Bundle?
        ): AdOptions.Builder {
            val article = AppHelpers.getParcelableCompat(args!!, articleKey, Article::class.java) as Article
            val prebid = article.video
            val extraParams = fragment.buildNativeArticleExtras(article)
            val contentUrl = AdManager.getContentUrlNativeArticle(article)
            val convertedPrebidHolder = AdOptions.Builder(
                Ad.createNativeArticlesUnitId(article)
            )
                .setLocation(null)
                .setExtraParams(extraParams)
                .setContentUrl(contentUrl)
                .setZdCoreContentUrl(contentUrl)

            // The correlator provider is created on first use and stored on the fragment for later
            // calls.
            if (fragment.correlatorProvider == null) {
                fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment)
            }

            return convertedPrebidHolder.setCorrelator(fragment.correlatorProvider!!.get())
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                .setTrackingInfo("YOUR_TRACKING_ID", fragment.getScreenViewId())
                .setPrebidRequestId(prebid?.prebidRequestId)
        }

        /**
         * Records the entry at the given time through AddToBookmarksCommand on the History content
         * URI, and only for a signed-in user (id above 0).
         */
        @JvmStatic
        fun sendRecordCommand(
            fragment: ParentingFeedFragment,
            reminder: ContentEntry,
            time: Long
        ) {
            val id = fragment.presenter.getAuthState().userId

            if (id > 0L) {
                val historyUri: Uri = History.CONTENT_URI
                val commitCommand = AddToBookmarksCommand(historyUri, id, reminder)

                commitCommand.createdAt = time
                val activity = fragment.requireActivity()
                commitCommand.execute(activity, null)
            }
        }

        /**
         * Builds a view intent from the deep link with the fragment's custom tabs observer; when
         * no intent results nothing starts, and any extra arguments are merged into the intent.
         */
        @JvmStatic
        fun openUrl(
            fragment: ParentingFeedFragment,
            deepLinkUri: String?,
            additionalArguments: Bundle?
        ) {
            val linkHandler = DeepLinkHandler()
            linkHandler.setUrl(deepLinkUri)
            linkHandler.setProviderData(fragment)
            linkHandler.setCustomTabConfig(fragment.customTabsObserver)
            val startIntent = linkHandler.buildViewIntent(fragment.requireContext())
            if (startIntent != null) {
                if (additionalArguments != null) {
                    startIntent.putExtras(additionalArguments)
                }
                fragment.startActivity(startIntent)
            }
        }

        /**
         * Same as openUrl, but it also sets the link type to tag and stores the tracking info in
         * the handler's params, which are cast to KeyValue. It takes no extra arguments.
         */
        @JvmStatic
        fun openCarouselLink(
            fragment: ParentingFeedFragment,
            deepLinkUri: String?,
            linkOptions: ProductTrackingInfo?,
            tag: String
        ) {
            val linkHandler = DeepLinkHandler()
            linkHandler.setUrl(deepLinkUri)
            linkHandler.setProviderData(fragment)
            linkHandler.setCustomTabConfig(fragment.customTabsObserver)
            linkHandler.setType(tag)
            val settingsHandler = linkHandler.params as KeyValue
            settingsHandler.value = linkOptions
            val startIntent = linkHandler.buildViewIntent(fragment.requireContext())
            if (startIntent != null) {
                fragment.startActivity(startIntent)
            }
        }

        /**
         * Dismisses the bar only when it is shown or queued; null is allowed.
         */
        @JvmStatic
        fun dismissBar(bar: BaseTransientBottomBar<*>?) {
            if (bar != null && bar.isShownOrQueued) {
                bar.dismiss()
            }
        }
    }
}
