/*
 * Drives a pregnancy home screen that shows one selected week at a time, with a week header inside
 * the shared app bar and a RecyclerView feed built by PregnancyModeAdapter. The account profile
 * sets the due date, child and mode through updateWeekState, and updateWeekUi then refreshes the
 * header, resets the adapter's week content and starts or restarts the week's loaders, whose
 * results flow back through the callback objects held as fields. Native, interstitial and commerce
 * ads, a survey card, a promo widget and optional journal action buttons are set up in
 * onViewCreated and torn down in onDestroyView. The companion functions hold handlers that take
 * the fragment as their first argument, for callers outside the class.
 */
package com.zennezo.ui.fragment

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountProfile
import app.account.UserState
import app.dispatch6.ActionFunction
import app.adapter2.PregnancyModeAdapter
import app.adapter2.SelectionState
import app.ui.animation.ScaleItemAnimator
import content.articles.Article
import models.SectionSet
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.lansano.otpublishers.headless.UI.fragment.u_2
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdOptions
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.DailyDealsAdLoaderCallback
import com.zennezo.ad.InterstitialAd
import com.zennezo.ad.InterstitialAdScheduleManagerFactory
import com.zennezo.ad.InterstitialScheduleManager
import com.zennezo.ad.RecommendedProductAdLoaderCallback
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.ScrollOffsetProvider
import com.zennezo.ui.SurveyActivity
import com.zennezo.ui.ViewActionListener2
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.feeding.BabySizeFragment
import com.zennezo.ui.feeding.CorrelatorProviderHost
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.feeding.FloatingActionsController
import com.zennezo.ui.feeding.JournalGenericItemFragment
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.survey.SurveyCardFlow
import com.zennezo.ui.survey.SurveyDetailLoader
import com.zennezo.ui.survey.SurveyState
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.LocationProvider
import com.zennezo.utils.LocationProviderFragment
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.WeekByWeekUtils
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.sync2.History
import app.dailydeals.DailyDealsFeedState
import app.dailydeals.SpacingItemDecoration
import app.decor.AdSpacingDecoration
import app.dialog2.CommonSymptomsReportDialogFragment
import app.dialog2.PersonNameDialog
import app.dialog2.ResultCallback
import app.view.insets.applyBottomMargin
import app.view.insets.applyEndMargin
import app.view.insets.edgeToEdgeImpl
import app.view.insets.setupRecyclerInsets
import app.ads2.ContentEntry
import app.ads2.ContentSource
import app.ads2.StringPairArray
import app.ads2.VideoEntry
import app.consent.util.IntentActions
import app.ads.view.CommerceCallback
import fabs.FabInflater
import com.zennezo.tracking.ProductTrackingInfo
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoader
import impression.ElementImpressionTracker
import impression.createForFragment
import app.breastfeeding.BreastfeedingActionReceiver
import app.breastfeeding.FeedingUtils
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import app.feeding.DispatchFunction
import app.deeplink.CheckBoxTint
import app.deeplink.DeepLinkHandler
import app.loaders.AccountTextLoader
import app.error.MappingUtils
import schedule.StringScheduleModule
import app.tracking4.FeedController
import app.tracking4.KeyValue
import app.tracking4.ScreenSourceContext
import app.tracking4.SurveyStartEvent
import app.tracking4.TrackingManager
import app.feed.model.AccountSettings
import app.feed.ui.ProfileInfo
import app.feed.ui.ScrollListener
import app.feed.ui.StatusViews
import ads.FeedAdLoader
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.LinkedList

/**
 * A fragment representing a pregnancy summary.
 */
class PregnancySummaryFragment : BaseCallbackFragment(), View.OnClickListener,
    ResultListener, ResultCallback, ScrollOffsetProvider, CorrelatorProviderHost {

    /**
     * The survey answer submission in flight, if any; onSaveInstanceState saves its state, and
     * resetSurveyState clears it.
     */
    @JvmField
    var networkClient: SurveyCardFlow? = null
    @JvmField
    var fragmentLoader: FragmentLoader? = null
    @JvmField
    var surveyStartEvent: SurveyStartEvent? = null
    @JvmField
    var surveyState: SurveyState? = null
    lateinit var actionFilter: IntentFilter
    lateinit var localBroadcastManager: LocalBroadcastManager
    @JvmField
    var sectionSet: SectionSet? = null
    /**
     * A promo widget module that arrived while article was null, kept by loadPromoWidget instead
     * of starting its loader.
     */
    @JvmField
    var pendingScheduleModule: StringScheduleModule? = null
    @JvmField
    var sessionLoaderHost: SessionLoaderHost? = null
    var dailyDealsEnabled = false
    var dailyDealsItemsCount = 0
    lateinit var customTabsObserver: CustomTabsLifecycleObserver
    var isDailyDealsStale = false
    lateinit var appBarProvider: AppBarProvider
    lateinit var dailyDealsFeedState: DailyDealsFeedState
    /**
     * Set in onViewCreated; buildNativeArticleAdOptions requires it to be non-null.
     */
    var photoTransform: LocationProvider? = null
    lateinit var imageLoader: ImageLoader
    lateinit var pregnancyWeek: PregnancyWeek
    lateinit var impressionTracker: ElementImpressionTracker
    @JvmField
    var headerListener: CollapsingHeaderOffsetListener? = null

    /** Whether the week header shows the difference to the actual week (pregnancy mode only). */
    var headerPregnancyMode = false
    @JvmField
    var stringPairs: StringPairArray? = null
    var progressView: View? = null
    @JvmField
    var journalModeResponse: JournalModeResponse? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Cached by getJournalLoaderManager and cleared in onViewCreated and onDestroyView, so each
     * view looks the manager up again.
     */
    var cachedLoaderManager: LoaderManager? = null
    lateinit var layoutManager: LinearLayoutManager
    @JvmField
    var floatingActionsHolder: FloatingActionsController? = null
    @JvmField
    var adapter: PregnancyModeAdapter? = null
    lateinit var selectionState: SelectionState
    lateinit var itemAnimator: ScaleItemAnimator
    @JvmField
    var article: Article? = null
    lateinit var messageHandler: FragmentMessageHandler
    var pregnancyDay = 0
    var localChildId = 0L
    @JvmField
    var recommendedProductCallback: RecommendedProductAdLoaderCallback? = null
    @JvmField
    var dailyDealsCallback: DailyDealsAdLoaderCallback? = null
    /**
     * Generated in onViewCreated from the size of configPositions and handed to both the ad loader
     * and the adapter.
     */
    lateinit var adPositions: IntArray
    lateinit var configPositions: IntArray
    lateinit var adsLoader: FeedAdLoader
    lateinit var nativeAdStrategy: NativeAdStrategy
    @JvmField
    var secondaryAdsEnabled = false
    var symptomsDecorationEnabled = false
    @JvmField
    var adCorrelatorProvider: CorrelatorProvider? = null
    var interstitialAd: InterstitialAd? = null
    /**
     * Set when an interstitial should be shown but none is loaded yet; onInterstitialAdsLoaded
     * shows the next loaded ad and then clears it. It survives recreation through saved state.
     */
    var pendingInterstitialShow = false
    @JvmField
    var interstitialSchedule: InterstitialScheduleManager? = null
    @JvmField
    var snackbar: CustomSnackbar? = null
    @JvmField
    var itemListLoader: ItemListLoader? = null
    @JvmField
    var videoEntries: ArrayList<VideoEntry>? = null
    var contentEntries: List<ContentEntry>? = null
    @JvmField
    var headerHelper: FeedController? = null
    @JvmField
    var featuredEntries: List<*>? = null
    var filterAdapter: FilterAdapter? = null
    var weekMenuItem: MenuItem? = null
    var loadingSnackbar: CustomSnackbar? = null
    @JvmField
    val requestActions = RequestActionsFragment()
    @JvmField
    var templateIds: Array<String> = arrayOf()
    /**
     * The week shown before the latest change; restartLoaders compares its trimester with the new
     * week's to decide whether loader 8 must restart. -1 until the first change.
     */
    var previousWeek = -1

    /**
     * The week shown to the user.
     */
    @JvmField
    var selectedWeek = -1
    /**
     * Long.MIN_VALUE means no due date is known; updateWeekState then falls back to week 1, and
     * updateWeekUi shows no day of the week.
     */
    @JvmField
    var dueDate = Long.MIN_VALUE
    /**
     * In milliseconds: 3,300,000 ms is 55 minutes, the wait scheduleAdRefresh gives before
     * refreshExpiredAds runs.
     */
    val adRefreshDelay = 3300000L
    /**
     * The child's server id, or -1 with no account; updateWeekState only reports a child change
     * when the previous value was not -1.
     */
    @JvmField
    var childId = -1L
    @JvmField
    var isJournalFabEnabled = false
    /**
     * Registered with the local broadcast manager for ACTION_SKIN_TONE in onCreate and
     * unregistered in onDestroy, so it outlives each view.
     */
    val actionReceiver = BreastfeedingActionReceiver(this, 6)
    /**
     * The callback objects below take this fragment and an integer; the same type is built several
     * times with different integers, and each instance is handed to a single loader id or adapter
     * slot in the code that uses it.
     */
    @JvmField
    val journalModeCallbacks = DashboardCallbacks(this, 6)
    @JvmField
    val adapterSurveyCallbacks = HomeFragmentCallbacks(this, 6)
    @JvmField
    val currentWeekLoaderCallbacks = DiscussionLoaderCallbacks(this, 0)
    @JvmField
    val weekContentLoaderCallbacks = DashboardCallbacks(this, 0)
    @JvmField
    val weekActionCallbacks = HomeFragmentCallbacks(this, 0)
    @JvmField
    val weekDataCallbacks = CommunityListClickHandler(this, 0)
    @JvmField
    val adapterFeedCallbacks = DiscussionLoaderCallbacks(this, 1)
    @JvmField
    val weekDetailsLoaderCallbacks = DashboardCallbacks(this, 1)
    @JvmField
    val detailsActionCallbacks = HomeFragmentCallbacks(this, 1)
    @JvmField
    val detailsDataCallbacks = CommunityListClickHandler(this, 1)
    @JvmField
    val trimesterFeedCallbacks = DiscussionLoaderCallbacks(this, 2)
    @JvmField
    val trimesterLoaderCallbacks = DashboardCallbacks(this, 2)
    @JvmField
    val personNameLoaderCallbacks = HomeFragmentCallbacks(this, 2)
    @JvmField
    val accountLoaderCallbacks = CommunityListClickHandler(this, 2)
    @JvmField
    val feedCallbacks = FeedCallbacks(this, 5)
    @JvmField
    val adapterArticleCallbacks = DiscussionLoaderCallbacks(this, 3)
    @JvmField
    val adapterContentCallbacks = DashboardCallbacks(this, 3)
    @JvmField
    val adapterSharedCallbacks = LinearDuration(this, 13)
    @JvmField
    val adapterActionCallbacks = HomeFragmentCallbacks(this, 3)
    @JvmField
    val adapterDataCallbacks = CommunityListClickHandler(this, 3)
    @JvmField
    val recommendedProductsListener = RecommendedAdsListener(this)
    @JvmField
    val dailyDealsAdsListener = RecommendedAdListener(this)
    /**
     * Main-thread handler that runs stateRunnable; onDestroyView removes any pending run.
     */
    val handler = Handler(Looper.getMainLooper())
    val stateRunnable = Runnable { refreshExpiredAds() }
    @JvmField
    val promoWidgetLoaderCallbacks = DiscussionLoaderCallbacks(this, 4)
    @JvmField
    val surveySubmitCallback = HomeFragmentCallbacks(this, 4)
    @JvmField
    val surveyQuestionnaireLoaderCallbacks = CommunityListClickHandler(this, 4)
    @JvmField
    val surveyAnswersLoaderCallbacks = DiscussionLoaderCallbacks(this, 5)
    @JvmField
    val bookmarkContentCallbacks = DashboardCallbacks(this, 5)
    val consentUpdater = ConsentStateUpdater(this, 0)
    @JvmField
    val adapterSummaryCallbacks = HomeFragmentCallbacks(this, 5)
    @JvmField
    val bookmarkDataCallbacks = CommunityListClickHandler(this, 5)
    @JvmField
    val journalFeedCallbacks = DiscussionLoaderCallbacks(this, 6)
    @JvmField
    val interstitialCallbacks = InterstitialAdLoaderCallbacks(this)
    @JvmField
    val nativeAdCallbacks = NativeAdsLoaderCallbacks(this)
    @JvmField
    val displayAdCallbacks = BannerAdLoaderCallbacks(this)

    /**
     * A validated account can change the due date or child, so the week state is recomputed first
     * and its two change flags passed to updateWeekUi; the adapter is rebuilt only when the
     * derived ProfileInfo differs from what it already holds.
     */
    override fun onAccountValidated(profile: AccountProfile, settings: AccountSettings) {
        val changes = updateWeekState(profile)
        updateWeekUi(changes[0], changes[1])
        val adapter = this.adapter
        if (adapter != null) {
            val profileInfo = ProfileInfo.createWithContext(profile, requireContext())
            if (adapter.userProfile != profileInfo) {
                adapter.userProfile = profileInfo
                adapter.rebuildItems()
            }
        }
    }

    override fun isScreenTrackable(): Boolean {
        // Tracking also needs an article; with none, the week buttons in onClick send no events.
        return super.isScreenTrackable() && article != null
    }

    /**
     * Request code 1 is the survey screen, 2 the interstitial trigger and 4 a share; every other
     * code goes to the superclass.
     */
    override fun onChildActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            // A finished survey clears local survey state and restarts the survey loader
            // (forceReset true) so the next survey can be fetched.
            if (resultCode == Activity.RESULT_OK) {
                resetSurveyState()
                restartSurveyLoader(getJournalLoaderManager(), presenter.getAuthState(), true)
                return
            }
            if (data != null) {
                // Otherwise the returned answers are submitted only when they belong to the survey
                // currently in the adapter, matched by id (-1 when the extra is absent).
                val surveyId = data.getLongExtra(SurveyActivity.EXTRA_SURVEY_ID, -1L)
                val answers = CommonUtils.getParcelableNested(data.extras,
                    SurveyActivity.EXTRA_SURVEY_STATE, SurveyState::class.java) as SurveyState?
                val adapter = this.adapter
                if (adapter != null && answers != null) {
                    val surveyInfo = adapter.surveyState
                    if (surveyInfo != null && surveyInfo.id == surveyId) {
                        val submitSurveyClient = SurveyCardFlow(surveyInfo, answers)
                        networkClient = submitSurveyClient
                        submitSurveyClient.callback = surveySubmitCallback
                        try {
                            // start may throw IllegalArgumentException; the survey state is then
                            // dropped rather than kept half-submitted.
                            submitSurveyClient.start()
                            return
                        } catch (ignored: IllegalArgumentException) {
                            resetSurveyState()
                            return
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            val schedule = interstitialSchedule
            // The cached ad is cleared before showing so it is shown once; with none loaded, the
            // show is deferred until onInterstitialAdsLoaded receives one.
            if (schedule != null && schedule.isNeedToShow) {
                val ad = interstitialAd
                interstitialAd = null
                if (ad != null) {
                    ad.show(this, InterstitialShownCallback(interstitialSchedule, this))
                    return
                }
                pendingInterstitialShow = true
                return
            }
        } else {
            if (requestCode != 4) {
                super.onChildActivityResult(requestCode, resultCode, data)
                return
            }
            // Only a successful share carrying the inner intent under EXTRA_INTENT gets the
            // confirmation snackbar, whose action uses that intent.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareIntent = CommonUtils.getParcelableExtraCompat(data,
                    Intent.EXTRA_INTENT, Intent::class.java)
                if (shareIntent != null) {
                    StatusViews.showActionMessage(recyclerView,
                        R.string.your_post_was_shared, 0, 2,
                        R.string.my_pregnancy_snackbar_view,
                        ViewActionListener2(this, shareIntent, 1))
                }
            }
        }
    }

    override fun onCreateMenuItems(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_pregnancy_summary, menu)
        val item = menu.findItem(R.id.action_baby_size)
        weekMenuItem = item
        val variant = RemoteConfigReader.getProvider(requireContext()).getBabySizeComparisonCategoriesUiType()
        // Variants other than 0 and 1 are treated as 0, and the baby size item is visible only for
        // 0: 5 becomes 0 and shows the item, 1 hides it.
        item.isVisible = (if (variant != 0 && variant != 1) 0 else variant) == 0
        // The title carries the selected week; updateWeekUi updates it again on every week change.
        weekMenuItem?.title = recyclerView.context.getString(R.string.desc_menu_pregnancy_week, selectedWeek)
    }

    /**
     * Refreshes the item of view type 0 with payload 0 if it is in the list, then rebuilds the
     * list only if the profile info changed.
     */
    override fun onAccountReady(profile: AccountProfile) {
        val adapter = this.adapter
        if (adapter != null) {
            val position = adapter.findPositionOfViewType(0)
            if (position != -1) {
                adapter.notifyItemChanged(position, 0)
            }
            val profileInfo = ProfileInfo.createWithContext(profile, requireContext())
            if (adapter.userProfile != profileInfo) {
                adapter.userProfile = profileInfo
                adapter.rebuildItems()
            }
        }
    }

    /**
     * Fixed screen values plus a content stage derived from the selected week, so tracking follows
     * the week being viewed, not the actual week.
     */
    override fun getTrackingInfo(): ScreenSourceContext {
        val info = ScreenSourceContext(parentTrackingInfo)
        info.subSource = "homescreen"
        info.pageType = "homescreen"
        info.section = "preg"
        info.tactic = "feed"
        info.contentStage = AdManager.buildContentStagePregnancyNoTrimester(selectedWeek)
        return info
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_baby_size) {
            showBabySizeDialog()
            return true
        }
        return false
    }

    override fun getScrollOffset(): Int {
        return ContextCompat.getColor(requireContext(), R.color.action_bar_background)
    }

    override fun getSubtitle(): String {
        return "My_pregnancy_summary"
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "My_pregnancy_summary", "My_pregnancy", null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun getDescription(): String {
        return "My_pregnancy"
    }

    override fun getImageUrl(): String {
        return "homescreen"
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) {
    }

    override fun isDisplayable(): Boolean {
        return TrackingManager.isMissingOrInactive(article)
    }

    /**
     * Adds the "csw" extra with the selected week's pregnancy content stage to the article's
     * native ad extras.
     */
    fun buildNativeArticleAdExtras(article: Article): Bundle {
        val bundle = AdManager.buildNativeArticleAdExtras(article)
        bundle.putString("csw", AdManager.buildContentStagePregnancy(selectedWeek))
        return bundle
    }

    /**
     * The ad loader is cleared every time; the adapter's slots and lists are cleared and the list
     * rebuilt only if at least one slot held an ad, and the loop returns after the first such slot
     * because Arrays.fill clears them all at once.
     */
    fun clearNativeAds() {
        adsLoader.clearAds()
        val adapter = this.adapter!!
        val ads = adapter.adSlotsHolder
        for (ad in ads) {
            if (ad != null) {
                Arrays.fill(ads, null)
                adapter.pendingList = null
                adapter.cachedList = null
                adapter.rebuildItems()
                return
            }
        }
    }

    override fun onResult(result: Int, bundle: Bundle?) {
    }

    override fun getLabel(): String {
        return "1e384f54acc440478bebd74ff24d92d4"
    }

    /**
     * Lazily caches LoaderManager.getInstance(this); callers within one view share the same
     * manager.
     */
    fun getJournalLoaderManager(): LoaderManager {
        if (cachedLoaderManager == null) {
            cachedLoaderManager = LoaderManager.getInstance(this)
        }
        return cachedLoaderManager!!
    }

    /**
     * @return whether the pregnancy week has changed and whether the child has changed.
     */
    fun updateWeekState(profile: AccountProfile): BooleanArray {
        val previousChildId = childId
        childId = if (profile.hasAccount()) profile.getChildServerId() else -1L
        val newDueDate = profile.getDueDate()
        val previousDueDate = dueDate
        val dueDateChanged = previousDueDate != newDueDate && previousDueDate != Long.MIN_VALUE
        dueDate = newDueDate
        val week = PregnancyWeek(newDueDate)
        pregnancyWeek = week
        val childChanged = previousChildId != childId && previousChildId != -1L
        if (childChanged || selectedWeek <= 0) {
            // Synchronize the selected week with the user's actual week.
            selectedWeek = if (newDueDate == Long.MIN_VALUE) 1 else week.getCurrentWeekNumber()
        }
        val changed = childChanged || dueDateChanged
        pregnancyDay = pregnancyWeek.progress.currentWeek
        localChildId = if (profile.hasAccount()) profile.getChildLocalId() else -1L
        headerPregnancyMode = profile.getMode() == UserState.PREGNANCY
        return booleanArrayOf(changed, childChanged)
    }

    /**
     * The home again on her actual week (a new day may start a new week), as at its creation.
     */
    fun showCurrentWeek() {
        // Setting selectedWeek to -1 makes updateWeekState resync to the actual week; previousWeek
        // keeps the old week for the trimester check in restartLoaders.
        previousWeek = selectedWeek
        selectedWeek = -1
        updateWeekState(accountProfile)
        // Passing true makes updateWeekUi clear impressions and selection and restart, not just
        // init, the loaders.
        updateWeekUi(true, false)
    }

    /**
     * Compares against the due date's current week, not the header's computed actual week.
     */
    fun isCurrentWeek(): Boolean {
        return selectedWeek == pregnancyWeek.getCurrentWeekNumber()
    }

    /**
     * restartAll chooses restartLoader, which drops the old results, over initLoader, which reuses
     * a loader already running with its old arguments.
     */
    fun restartLoaders(restartAll: Boolean) {
        val bundle = Bundle()
        val settings = presenter.getAuthState()
        val accountId = settings.userId
        bundle.putLong(IntentActions.USER_ID_EXTRA, accountId)
        bundle.putLong(IntentActions.EXTRA_DUE_DATE, dueDate)
        bundle.putInt(IntentActions.EXTRA_WEEK, selectedWeek)
        bundle.putParcelable(IntentActions.EXTRA_ACCOUNT, settings.account)
        // Trimester, daily tip and tip order are derived from the selected week and pregnancyDay,
        // so the loaders get week-specific arguments.
        bundle.putInt(EXTRA_TRIMESTER, PregnancyWeek.getTrimester(selectedWeek))
        bundle.putInt(EXTRA_DAILY_TIP, pregnancyDay)
        bundle.putInt(EXTRA_DAILY_TIP_ORDER, WeekByWeekUtils.calculateDailyTipOrder(selectedWeek, pregnancyDay))
        bundle.putString(EXTRA_BABY_GENDER, accountProfile.getChildGender())
        val loaderManager = getJournalLoaderManager()
        if (restartAll) {
            loaderManager.restartLoader(1, bundle, weekContentLoaderCallbacks)
            loaderManager.restartLoader(2, bundle, weekDetailsLoaderCallbacks)
        } else {
            loaderManager.initLoader(1, bundle, weekContentLoaderCallbacks)
            loaderManager.initLoader(2, bundle, weekDetailsLoaderCallbacks)
        }
        // Loader 18 only runs while the viewed week is the actual one; viewing another week leaves
        // any existing loader 18 alone.
        if (isCurrentWeek()) {
            if (restartAll) {
                loaderManager.restartLoader(18, bundle, currentWeekLoaderCallbacks)
            } else {
                loaderManager.initLoader(18, bundle, currentWeekLoaderCallbacks)
            }
        }
        // Loader 8 is restarted when it has never been created or when the trimester of
        // previousWeek differs from that of selectedWeek; staying within one trimester keeps its
        // results.
        val trimesterChanged = PregnancyWeek.getTrimester(previousWeek) != PregnancyWeek.getTrimester(selectedWeek)
        if (loaderManager.getLoader<Any>(8) == null || trimesterChanged) {
            loaderManager.restartLoader(8, bundle, trimesterLoaderCallbacks)
        }
        // Loader 13 needs a signed-in user id above 0 and is destroyed otherwise.
        if (accountId > 0L) {
            loaderManager.initLoader(13, bundle, accountLoaderCallbacks)
        } else {
            NavigationUtils.destroyLoader(loaderManager, 13)
        }
        restartSurveyLoader(loaderManager, settings, restartAll)
    }

    /**
     * Only the actual week shows the promo widget; other weeks ignore the module.
     */
    fun loadPromoWidget(module: StringScheduleModule) {
        if (isCurrentWeek()) {
            if (article != null) {
                val bundle = Bundle(3)
                val widgetId = module.label
                bundle.putString(EXTRA_PROMO_WIDGET_ID, widgetId)
                bundle.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account)
                bundle.putBoolean(IntentActions.EXTRA_TRACKING_ALLOWED, TrackingManager.isMissingOrInactive(article))
                val loaderManager = getJournalLoaderManager()
                // A running loader 17 built for a different widget label is restarted; with no
                // loader, or the same label, initLoader creates or reuses it.
                val loader = loaderManager.getLoader<Any>(17) as AccountTextLoader?
                if (loader != null && widgetId != loader.text) {
                    loaderManager.restartLoader(17, bundle, promoWidgetLoaderCallbacks)
                    return
                }
                loaderManager.initLoader(17, bundle, promoWidgetLoaderCallbacks)
                return
            }
            // With no article the module is kept in pendingScheduleModule instead of being loaded.
            pendingScheduleModule = module
        }
    }

    /**
     * The survey loader (14) runs only for a user id above 0 with the remote survey flag on; in
     * every other case both loader 14 and the questionnaire loader 15 started by onSurveyIdsLoaded
     * are destroyed.
     */
    fun restartSurveyLoader(loaderManager: LoaderManager, settings: AccountSettings, forceReset: Boolean) {
        val accountId = settings.userId
        if (accountId > 0L) {
            if (RemoteConfigReader.getProvider(requireContext()).isMyPregnancySurveyEnabled()) {
                val args = Bundle()
                args.putLong(IntentActions.EXTRA_ACCOUNT_ID, accountId)
                args.putParcelable(IntentActions.EXTRA_ACCOUNT, settings.account)
                args.putInt(IntentActions.EXTRA_WEEK, selectedWeek)
                // forceReset restarts loader 14 so a finished survey is followed by a fresh query
                // rather than cached results.
                if (forceReset) {
                    loaderManager.restartLoader(14, args, surveyAnswersLoaderCallbacks)
                    return
                }
                loaderManager.initLoader(14, args, surveyAnswersLoaderCallbacks)
                return
            }
            NavigationUtils.destroyLoader(loaderManager, 14)
            NavigationUtils.destroyLoader(loaderManager, 15)
            return
        }
        NavigationUtils.destroyLoader(loaderManager, 14)
        NavigationUtils.destroyLoader(loaderManager, 15)
    }

    override fun getLink(): String {
        return "homescreen"
    }

    /**
     * Does nothing while the fragment is being removed.
     */
    fun sendPendingAdRequests() {
        if (!isRemoving) {
            // The two lists stay parallel: each video adds its url to entryIds and its provider to
            // searchQueries at the same index.
            val entryIds = LinkedList<String?>()
            val searchQueries = LinkedList<String?>()
            val videos = videoEntries
            if (videos != null) {
                for (entry in videos) {
                    entryIds.add(entry.url)
                    searchQueries.add(entry.provider)
                }
            }
            val entries = contentEntries
            if (entries != null) {
                for (entry in entries) {
                    if (entry is VideoEntry) {
                        entryIds.add(entry.url)
                        searchQueries.add(entry.provider)
                    }
                }
            }
            val accountId = presenter.getAuthState().userId
            // With no videos or no signed-in user the request is dropped and loader 4 destroyed.
            if (entryIds.isEmpty() || accountId <= 0L) {
                NavigationUtils.destroyLoader(getJournalLoaderManager(), 4)
                return
            }
            filterAdapter?.requestLoad(accountId, searchQueries.toTypedArray(), entryIds.toTypedArray())
        }
    }

    /**
     * Recomputes the week from the current account profile and refreshes the UI with the resulting
     * change flags, as onAccountValidated does.
     */
    override fun onRetryScheduled(retryCount: Long, isFallback: Boolean) {
        val changes = updateWeekState(accountProfile)
        updateWeekUi(changes[0], changes[1])
    }

    /**
     * isPregnancyWeekChanged resets impressions and selection and makes restartLoaders restart
     * instead of init; isChildChanged on top of it also scrolls back to the top. Nothing past the
     * snackbar dismissal runs while selectedWeek is 0 or less.
     */
    fun updateWeekUi(isPregnancyWeekChanged: Boolean, isChildChanged: Boolean) {
        if (isPregnancyWeekChanged) {
            impressionTracker.resetAll()
            selectionState.clear()
        }
        dismissSnackbar(snackbar)
        if (selectedWeek > 0) {
            if (isPregnancyWeekChanged && isChildChanged) {
                recyclerView.scrollToPosition(0)
            }
            val header = headerListener!!
            val dueDate = this.dueDate
            val week = selectedWeek
            // The previous week button is hidden on the first week, the next week button on the last one.
            header.rootView.findViewById<View>(R.id.candidate_backward).visibility = if (week == 1) View.INVISIBLE else View.VISIBLE
            header.rootView.findViewById<View>(R.id.candidate_forward).visibility = if (week != 42) View.VISIBLE else View.INVISIBLE
            // Stands in as the progress whenever no due date is known.
            val emptyPeriod = PhotoTransform.TYPE_ONE
            val actualWeek: Int
            val dayOfWeek: Int
            // Without a due date the selected week counts as the actual week and no day of the
            // week is shown.
            if (dueDate == Long.MIN_VALUE) {
                actualWeek = week
                dayOfWeek = -1
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                val period: PregnancyProgress = if (dueDate != Long.MIN_VALUE) {
                    PregnancyTimeline(dueDate, currentTimeMillis)
                } else {
                    emptyPeriod
                }
                // actualWeek is the number of 7-unit pages of the timeline, and dayOfWeek the
                // timeline's currentWeek value modulo 7.
                actualWeek = MappingUtils.getPageCount(period, 7)
                dayOfWeek = period.currentWeek % 7
            }
            val weekTitle = header.titleView
            // The day is only put in the title when the viewed week is the actual week; any other
            // week gets -1.
            weekTitle.text = WeekByWeekUtils.getPregnancyWeekTitle(weekTitle.resources, week,
                if (actualWeek == week) dayOfWeek else -1)
            // Outside pregnancy mode the subtitle is hidden, so the difference to the actual week
            // is never shown.
            if (!headerPregnancyMode) {
                header.animateSubtitleVisibility(View.GONE, true)
            } else {
                val difference = header.subtitleView
                val resources = difference.resources
                val context = difference.context
                // The count is the absolute gap: viewing week 23 with actual week 20 gives 3
                // through the first quantity string, and week 17 gives 3 through the second, each
                // with its own text color.
                if (week > actualWeek) {
                    val weeks = week - actualWeek
                    difference.text = resources.getQuantityString(2131886090, weeks, weeks)
                    difference.setTextColor(ContextCompat.getColor(context, 2131101277))
                } else if (week < actualWeek) {
                    val weeks = actualWeek - week
                    difference.text = resources.getQuantityString(2131886089, weeks, weeks)
                    difference.setTextColor(ContextCompat.getColor(context, 2131101276))
                }
                // The subtitle shows only when the weeks differ; the second argument tells whether
                // there is any text to show.
                header.animateSubtitleVisibility(if (week != actualWeek) View.VISIBLE else View.GONE,
                    !TextUtils.isEmpty(difference.text))
            }
            val adapter = this.adapter!!
            val adapterDueDate = this.dueDate
            val adapterWeek = selectedWeek
            // The adapter's week content is reset only when its due date or week differ from the
            // fragment's, so repeated calls for the same week keep loaded content.
            if (adapter.cycleDay != adapterDueDate || adapter.week != adapterWeek) {
                val currentTimeMillis = System.currentTimeMillis()
                val period: PregnancyProgress = if (adapterDueDate != Long.MIN_VALUE) {
                    PregnancyTimeline(adapterDueDate, currentTimeMillis)
                } else {
                    emptyPeriod
                }
                adapter.cycleDay = adapterDueDate
                adapter.week = adapterWeek
                adapter.resourceType = PregnancyWeek.getTrimester(adapterWeek)
                adapter.currentWeek = MappingUtils.getPageCount(period, 7)
                // Each week-specific block is cleared here so nothing from the previous week shows
                // until the restarted loaders deliver the new week.
                adapter.weekSummary = null
                adapter.videoCarouselData = null
                adapter.dailyReads.clear()
                adapter.twinContent.clear()
                adapter.symptomsInfo = null
                adapter.symptomsData = null
                adapter.dailyTips = null
                adapter.weekDate = -1L
                adapter.surveyState = null
                adapter.surveyData = null
                adapter.surveyConfig = null
                adapter.twinCommunity = null
                // The tip date is the start of today, not of the viewed week.
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                CommonUtils.setToStartOfDay(calendar)
                adapter.tipDate = calendar.timeInMillis
                adapter.rebuildItems()
            }
            val controller = headerHelper
            if (controller != null) {
                // The feed controller's state is reset on a week change, and its feeds allow daily
                // reads only while the actual week is shown.
                if (isPregnancyWeekChanged) {
                    controller.resetAll()
                }
                val currentWeek = isCurrentWeek()
                for (notifier in headerHelper!!.feeds) {
                    notifier.dailyReadsEnabled = currentWeek
                }
            }
            restartLoaders(isPregnancyWeekChanged)
            weekMenuItem?.title = recyclerView.context.getString(R.string.desc_menu_pregnancy_week, selectedWeek)
        }
    }

    /**
     * A requestCode of -1 starts the intent without a result; any other value goes through
     * startActivityForResultCompat. If no intent can be built, nothing starts.
     */
    fun openUrl(url: String?, extras: Bundle?, requestCode: Int) {
        val linkHandler = DeepLinkHandler()
        linkHandler.setUrl(url)
        linkHandler.setProviderData(this)
        linkHandler.setCustomTabConfig(customTabsObserver)
        val intent = linkHandler.buildViewIntent(requireContext())
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras)
            }
            if (requestCode != -1) {
                startActivityForResultCompat(intent, requestCode)
                return
            }
            startActivity(intent)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must provide an AppBarProvider; onCreateView and onDestroyView use its app bar.
        appBarProvider = CommonUtils.requireCallbackHost(this, AppBarProvider::class.java)
        customTabsObserver = CustomTabsLifecycleObserver(context)
        // The feed controller is obtained here, before onCreate, where its onActivityCreated is
        // called.
        headerHelper = FeedController.getOrCreate(context, "My_pregnancy", "My_pregnancy_summary")
        headerHelper!!.setLoadingEnabled(true)
    }

    /**
     * The week buttons move one week within 1 to 42 and record previousWeek; the tap is still
     * tracked at a limit when the week does not change.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.candidate_backward) {
            val week = selectedWeek
            if (week > 1) {
                previousWeek = week
                selectedWeek = week - 1
                updateWeekUi(true, false)
            }
            if (isScreenTrackable()) {
                val tracker = tracker
                tracker.dispatchEvent(null, "Tap_previous_week_top", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                tracker.trackWeekNavigation(this, "top_previous")
                return
            }
        } else if (id == R.id.candidate_forward) {
            val week = selectedWeek
            if (week < 42) {
                previousWeek = week
                selectedWeek = week + 1
                updateWeekUi(true, false)
            }
            if (isScreenTrackable()) {
                val tracker = tracker
                tracker.dispatchEvent(null, "Tap_next_week_top", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                tracker.trackWeekNavigation(this, "top_next")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Saved state wins over the arguments; with neither holding the week, it stays -1 and
        // updateWeekState below resyncs it to the actual week.
        selectedWeek = (savedInstanceState ?: args).getInt(IntentActions.EXTRA_WEEK, selectedWeek)
        val savedSelection: SelectionState? = if (savedInstanceState == null) {
            null
        } else {
            AppHelpers.getParcelableCompat(savedInstanceState, STATE_ADAPTER, SelectionState::class.java)
        }
        selectionState = savedSelection ?: SelectionState()
        surveyState = if (savedInstanceState != null) {
            AppHelpers.getParcelableCompat(savedInstanceState, STATE_SURVEY, SurveyState::class.java)
        } else {
            null
        }
        // A pending interstitial show survives recreation so the ad loaded later is still shown.
        pendingInterstitialShow = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST)
        sectionSet = if (savedInstanceState != null) {
            AppHelpers.getParcelableCompat(savedInstanceState, STATE_CURRENT_BABY_SIZE, SectionSet::class.java)
        } else {
            null
        }
        // Runs before any view exists so selectedWeek, dueDate and pregnancyWeek are set when
        // onViewCreated calls updateWeekUi.
        updateWeekState(accountProfile)
        actionFilter = IntentFilter(ACTION_SKIN_TONE)
        itemAnimator = ScaleItemAnimator(resources)
        headerHelper!!.onActivityCreated(savedInstanceState)
        interstitialSchedule = InterstitialAdScheduleManagerFactory.getPregnancySchedule(requireContext())
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        // Paired with the unregister in onDestroy.
        localBroadcastManager.registerReceiver(actionReceiver, actionFilter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val appBar = appBarProvider.getAppBarLayout()
        // The app bar's current animator is kept so onDestroyView can restore it after this
        // screen's reveal animator is swapped in.
        val stateListAnimator = appBar.stateListAnimator
        appBar.stateListAnimator = AnimatorInflater.loadStateListAnimator(appBar.context, R.animator.animator_appbar_reveal)
        val header = inflater.inflate(R.layout.my_pregnancy_header, appBar, false)
        // The week header is added to the shared app bar rather than to this fragment's layout, so
        // onDestroyView must remove it.
        appBar.addView(header)
        // The header sits at the top of the app bar, so it takes the status bar inset.
        edgeToEdgeImpl.setEnabledState(header, true)
        val toolbar = appBar.findViewById<View>(2131429462)
        val layoutParams = toolbar.layoutParams as AppBarLayout.LayoutParams
        // The toolbar's original flags are kept and SCROLL added, so the toolbar scrolls away with
        // the list on this screen only.
        val initialScrollFlags = layoutParams.scrollFlags
        layoutParams.scrollFlags = initialScrollFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        val headerListener = CollapsingHeaderOffsetListener(header, toolbar, initialScrollFlags, stateListAnimator)
        appBar.addOnOffsetChangedListener(headerListener)
        this.headerListener = headerListener
        return inflater.inflate(R.layout.fragment_pregnancy_summary, container, false)
    }

    /**
     * The action receiver is removed here, not in onDestroyView, because it was registered in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(actionReceiver)
    }

    /**
     * Undoes onCreateView and onViewCreated in turn: app bar animator, scroll listener, header
     * view, offset listener and toolbar flags, then receivers, snackbars, the ad timer, ads and
     * journal buttons.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        messageHandler.release()
        val header = headerListener!!
        val appBar = appBarProvider.getAppBarLayout()
        val list = recyclerView
        val currentAnimator = appBar.stateListAnimator
        val originalAnimator = header.stateAnimator
        // The original animator is only put back if another one is installed.
        if (currentAnimator !== originalAnimator) {
            appBar.stateListAnimator = originalAnimator
        }
        val scrollListener = header.listener
        if (scrollListener != null) {
            list.removeOnScrollListener(scrollListener)
            scrollListener.release()
        }
        // rootView is the inflated week header, headerView the shared toolbar.
        appBar.removeView(header.rootView)
        appBar.removeOnOffsetChangedListener(header)
        val layoutParams = header.headerView.layoutParams as AppBarLayout.LayoutParams
        val scrollFlags = layoutParams.scrollFlags
        // The toolbar's flags from onCreateView went in as the listener's third argument.
        val initialScrollFlags = header.collapsedHeight
        if (initialScrollFlags != scrollFlags) {
            layoutParams.scrollFlags = initialScrollFlags
        }
        // The consent receiver was registered on the daily deals state's context in onViewCreated,
        // so it is unregistered on the same one.
        requestActions.runRetry()
        requestActions.unregisterAll()
        LocalBroadcastManager.getInstance(dailyDealsFeedState.context).unregisterReceiver(consentUpdater)
        dismissSnackbar(snackbar)
        dismissSnackbar(loadingSnackbar)
        handler.removeCallbacks(stateRunnable)
        adsLoader.clearAds()
        // Cleared so the next view looks up its loader manager again.
        cachedLoaderManager = null
        // The journal buttons were added into a container of the view, so they are removed and the
        // holder dropped; onViewCreated then builds new ones.
        val controller = floatingActionsHolder
        if (controller != null) {
            val parent = controller.root
            parent.removeView(controller.mainFab)
            for (button in controller.actionButtons) {
                parent.removeView(button)
            }
            floatingActionsHolder = null
        }
    }

    override fun onPause() {
        super.onPause()
        requestActions.runRetryAlt()
        // The pause time is recorded on the feed controller's refresh task for use when the screen
        // resumes.
        headerHelper!!.refreshHelper.timestamp = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        requestActions.runReload()
        messageHandler.resume()
    }

    /**
     * The survey is saved only while a submission client exists; onCreate restores it into
     * surveyState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(IntentActions.EXTRA_WEEK, selectedWeek)
        outState.putParcelable(STATE_ADAPTER, selectionState)
        outState.putParcelable(STATE_CURRENT_BABY_SIZE, sectionSet)
        val client = networkClient
        if (client != null) {
            outState.putParcelable(STATE_SURVEY, client.state)
        }
        outState.putBoolean(STATE_HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST, pendingInterstitialShow)
    }

    override fun onStart() {
        super.onStart()
        headerHelper!!.resume()
        requestActions.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        headerHelper!!.pause()
        requestActions.runPrivacy()
    }

    /**
     * Order matters here: ad positions and the ad loader come before the adapter that uses them,
     * the header buttons need headerListener from onCreateView, and updateWeekUi runs only after
     * the adapter and header are ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toggleMenuProvider(true)
        cachedLoaderManager = null
        imageLoader = BitmapShaders.from(this)
        impressionTracker = createForFragment(this, tracker)
        val context = view.context
        // The module order from remote config sets how many ad positions are generated.
        val positions = RemoteConfigReader.getProvider(context).getModuleOrder()
        configPositions = positions
        val count = positions.size
        adPositions = AdUtils.generatePositions(count)
        val placeholderPositions = RemoteConfigReader.getProvider(context).getSessionThreshold()
        // The placeholder count is clamped to 0 through the number of modules: -3 gives 0, and 10
        // with 6 modules gives 6.
        val placeholderCount = Math.min(if (placeholderPositions < 0) 0 else placeholderPositions, count)
        nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(context, imageLoader)
        secondaryAdsEnabled = RemoteConfigReader.isSetting49Enabled(context)
        symptomsDecorationEnabled = RemoteConfigReader.getProvider(context).isPregnancyCommonSymptomsAdsEnabled()
        adsLoader = FeedAdLoader.create(this, adPositions, placeholderCount, DashboardCallbacks(this, 4))
        messageHandler = FragmentMessageHandler(this, 0)
        val header = headerListener!!
        header.rootView.findViewById<View>(R.id.candidate_backward).setOnClickListener(this)
        header.rootView.findViewById<View>(R.id.candidate_forward).setOnClickListener(this)
        progressView = view.findViewById(android.R.id.progress)
        val listContext = view.context
        recyclerView = view.findViewById(2131429129)
        layoutManager = LinearLayoutManager(listContext)
        layoutManager.recycleChildrenOnDetach = true
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = itemAnimator
        // The first block gets top padding; ad spacing is added only when the native ad strategy
        // supports dividers, and symptom spacing only when the remote flag is on.
        recyclerView.addItemDecoration(HeaderSpacingDecoration(
            listContext.resources.getDimensionPixelSize(R.dimen.first_block_top_padding), 0))
        if (nativeAdStrategy.isDividerSupported) {
            recyclerView.addItemDecoration(AdSpacingDecoration(listContext))
        }
        if (symptomsDecorationEnabled) {
            recyclerView.addItemDecoration(SpacingItemDecoration(listContext, 6))
        }
        recyclerView.addItemDecoration(SpacingItemDecoration(listContext, 11))
        setupRecyclerInsets(recyclerView)
        AdUtils.addDebugInfo(recyclerView)
        templateIds = RemoteConfigReader.getProvider(listContext).getExcludedItems()
        val profileInfo = ProfileInfo.createWithContext(accountProfile, listContext)
        val dailyDeals = RemoteConfigReader.getCommerceModuleContent(listContext)
        val commerceContent = dailyDeals.dailyDeals
        dailyDealsEnabled = commerceContent.isEnabled
        dailyDealsItemsCount = commerceContent.itemsCount
        val tracker = impressionTracker
        val symptomsVariant = RemoteConfigReader.getProvider(listContext).getPregnancyCommonSymptomsUiType()
        val adapter = PregnancyModeAdapter(
            listContext,
            adapterDataCallbacks,
            itemAnimator,
            selectionState,
            templateIds,
            configPositions,
            profileInfo,
            nativeAdStrategy,
            imageLoader,
            dailyDeals,
            messageHandler,
            tracker,
            this,
            if (symptomsVariant != 0 && symptomsVariant != 1) 0 else symptomsVariant,
            feedCallbacks,
            adapterFeedCallbacks,
            adapterArticleCallbacks,
            adapterActionCallbacks,
            adapterContentCallbacks,
            adapterSharedCallbacks,
            adapterSummaryCallbacks,
            adapterSurveyCallbacks,
        )
        this.adapter = adapter
        val firstPositions: IntArray
        val secondPositions: IntArray
        // The generated positions go to exactly one of the adapter's two position arrays, chosen
        // by secondaryAdsEnabled, and the other gets an empty array.
        if (secondaryAdsEnabled) {
            firstPositions = IntArray(0)
            secondPositions = adPositions
        } else {
            firstPositions = adPositions
            secondPositions = IntArray(0)
        }
        // On a change the ad slots are emptied and then refilled from the adapter's existing ad
        // lists for the new positions, with one rebuild if anything changed.
        if (!Arrays.equals(adapter.pendingIds, firstPositions)
            || !Arrays.equals(adapter.cachedIds, secondPositions)) {
            adapter.pendingIds = firstPositions
            adapter.cachedIds = secondPositions
            val ads = adapter.adSlotsHolder
            var changed = false
            for (ad in ads) {
                if (ad != null) {
                    Arrays.fill(ads, null)
                    changed = true
                    break
                }
            }
            val primaryAds = adapter.pendingList
            if (primaryAds != null) {
                PregnancyModeAdapter.fillPlacedItems(primaryAds, ads)
                changed = true
            }
            val secondaryAds = adapter.cachedList
            if (secondaryAds != null) {
                PregnancyModeAdapter.fillAdSlots(secondaryAds, ads)
                changed = true
            }
            if (changed) {
                adapter.rebuildItems()
            }
        }
        recyclerView.adapter = this.adapter
        CheckBoxTint.attachToRecyclerView(tracker, recyclerView)
        isJournalFabEnabled = RemoteConfigReader.getProvider(view.context).isPregnancyMyJournalFabEnabled()
        // The journal buttons are built only with the remote flag on, when none exist yet, and
        // when the container is a CoordinatorLayout.
        if (isJournalFabEnabled && floatingActionsHolder == null) {
            val container = ConfigHelpers.findViewByIdRecursive(R.id.journal_action_buttons, view)
            if (container is CoordinatorLayout) {
                val fabContext = view.context
                val onPrimaryFabClick = CommerceCallback(this, 1)
                val onJournalTypeClick = DispatchFunction(this, 2)
                val inflater = LayoutInflater.from(fabContext)
                val firstButton = FabInflater.inflateExtendedFab(inflater, container, 2131427459)
                val secondButton = FabInflater.inflateExtendedFab(inflater, container, 2131427463)
                val thirdButton = FabInflater.inflateExtendedFab(inflater, container, 2131427461)
                val fourthButton = FabInflater.inflateExtendedFab(inflater, container, 2131427458)
                val fifthButton = FabInflater.inflateExtendedFab(inflater, container, 2131427460)
                val sixthButton = FabInflater.inflateExtendedFab(inflater, container, 2131427462)
                val primaryButton = inflater.inflate(2131624396, container, false) as FloatingActionButton
                val controller = FloatingActionsController(container, primaryButton, firstButton,
                    secondButton, thirdButton, fourthButton, fifthButton, sixthButton,
                    onPrimaryFabClick, onJournalTypeClick)
                // One dispatcher handles the main button and all six action buttons.
                val clickListener = ViewClickDispatcher(controller, 15)
                for (button in controller.actionButtons) {
                    button.setOnClickListener(clickListener)
                    button.visibility = View.GONE
                }
                val primaryFab = controller.mainFab
                primaryFab.setOnClickListener(clickListener)
                primaryFab.isActivated = false
                val parent = controller.root
                parent.addView(primaryFab)
                primaryFab.bringToFront()
                applyBottomMargin(primaryFab)
                applyEndMargin(primaryFab)
                // The action buttons are added after the main one and start hidden; the main
                // button is hidden too, so none shows until shown elsewhere.
                for (button in controller.actionButtons) {
                    parent.addView(button)
                    button.bringToFront()
                    button.visibility = View.GONE
                }
                floatingActionsHolder = controller
                primaryFab.hide()
            }
        }
        photoTransform = LocationProviderFragment.get(this)
        recommendedProductCallback = RecommendedProductAdLoaderCallback(7, context, recommendedProductsListener)
        dailyDealsCallback = DailyDealsAdLoaderCallback(25, context, dailyDealsAdsListener)
        val loaderManager = getJournalLoaderManager()
        itemListLoader = ItemListLoader(this, context, loaderManager)
        filterAdapter = FilterAdapter(this, context, loaderManager)
        fragmentLoader = FragmentLoader(this, context, loaderManager)
        sessionLoaderHost = SessionLoaderHost(this, context, loaderManager)
        val holder = headerListener!!
        val appBar = appBarProvider.getAppBarLayout()
        val list = recyclerView
        // Any scroll listener left from an earlier view is removed and released first, so
        // listeners do not pile up on the list.
        val oldScrollListener = holder.listener
        if (oldScrollListener != null) {
            list.removeOnScrollListener(oldScrollListener)
            oldScrollListener.release()
        }
        val scrollListener = ScrollListener(appBar, 9)
        holder.listener = scrollListener
        list.addOnScrollListener(scrollListener)
        headerPregnancyMode = accountProfile.getMode() == UserState.PREGNANCY
        adsLoader.refreshAdsIfNeeded()
        // Both flags are false so the first pass inits loaders, reusing results kept across
        // recreation, instead of restarting them.
        updateWeekUi(false, false)
        val headerView = headerListener!!.rootView
        CheckBoxTint.attachToView(impressionTracker, headerView, headerView.parent as ViewGroup, ActionFunction(this, 10))
        val nameLoaders = getJournalLoaderManager()
        // Loader 10 is only reattached when it already exists, such as a name update from
        // onResultReceived still running after recreation.
        if (nameLoaders.getLoader<Any>(10) != null) {
            nameLoaders.initLoader(10, Bundle.EMPTY, personNameLoaderCallbacks)
        }
        val applicationContext = context.applicationContext
        dailyDealsFeedState = DailyDealsFeedState(applicationContext)
        // Staleness is checked for the current user id; the receiver registered after it is
        // removed in onDestroyView.
        isDailyDealsStale = dailyDealsFeedState.isStale(presenter.getAuthState().userId)
        LocalBroadcastManager.getInstance(dailyDealsFeedState.context)
            .registerReceiver(consentUpdater, IntentFilter(IntentActions.ACTION_DAILY_DEALS_STATE_CHANGED))
        val account = accountProfile.account
        val journalLoaders = getJournalLoaderManager()
        val journalArgs = Bundle(1)
        journalArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        // The journal mode loader (26) is restarted when its account differs from the current one;
        // otherwise it is created or reused.
        val journalLoader = journalLoaders.getLoader<Any>(26) as JournalModeLoader?
        if (journalLoader != null && journalLoader.account != account) {
            journalLoaders.restartLoader(26, journalArgs, journalModeCallbacks)
        } else {
            journalLoaders.initLoader(26, journalArgs, journalModeCallbacks)
        }
        recyclerView.addOnScrollListener(ScrollListener(this, 8))
    }

    /** The ads are 55 minutes old (scheduleAdRefresh's task): all pages asked for again. */
    fun refreshExpiredAds() {
        // Updates the ad loader's state with 0 and true.
        adsLoader.updateState(0, true)
    }

    /**
     * Removing first keeps at most one refresh pending; each call restarts the 55-minute wait.
     */
    fun scheduleAdRefresh() {
        handler.removeCallbacks(stateRunnable)
        handler.postDelayed(stateRunnable, adRefreshDelay)
    }

    /**
     * Clears the survey fields, the adapter's survey for the current user and the selection
     * extras, and sets the feed controller's timestamp to -1.
     */
    fun resetSurveyState() {
        surveyStartEvent = null
        networkClient = null
        surveyState = null
        val adapter = this.adapter
        if (adapter != null) {
            adapter.setSurveyState(presenter.getAuthState().userId, null, null, null)
            selectionState.extras.clear()
        }
        headerHelper?.setTimestamp(-1L)
    }

    /**
     * Shows nothing without a context, a loaded baby size body or a valid selected week.
     */
    fun showBabySizeDialog() {
        val context = getContext()
        val week = selectedWeek
        if (context != null) {
            val sizes = sectionSet
            if (sizes != null) {
                val babySize = sizes.body
                if (babySize != null && PregnancyWeek.isValidWeek(week)) {
                    val babySizeType = accountProfile.getSizeType()
                    val dueDate = this.dueDate
                    val dialog = BabySizeFragment()
                    val args = Bundle()
                    args.putInt("week_extras", week)
                    args.putParcelable("baby_size_extras", babySize)
                    args.putString("baby_size_type_extras", babySizeType)
                    args.putLong("due_date_extras", dueDate)
                    dialog.arguments = args
                    dialog.show(childFragmentManager, DIALOG_SHARE_PREGNANCY_INFO)
                }
            }
        }
    }

    /**
     * Handles the result of the person name dialog.
     */
    override fun onResultReceived(requestCode: Int, data: Bundle?) {
        // Request code 21 is the person name dialog.
        if (requestCode == 21) {
            val firstName: String? = data?.getString(PersonNameDialog.ARG_NAME)
            if (!TextUtils.isEmpty(firstName)) {
                val user = accountProfile
                // The personalization event is sent only for a non-empty name that differs from
                // the stored FirstName.
                if (user.hasAccount() && !TextUtils.equals(firstName, user.getString("FirstName", null))) {
                    val tracker = tracker
                    tracker.dispatchEvent(null, "Personalize_user_name", tracker.buildScreenParams("My_pregnancy", "My_pregnancy_summary"))
                }
            }
            val user = accountProfile
            // The update starts only for an account whose name differs (TextUtils.equals treats
            // two nulls as equal) and only if loader 10 is not already running, so a repeat does
            // not replace an update in flight.
            if (user.hasAccount() && !TextUtils.equals(firstName, user.getString("FirstName", null))) {
                val loaderManager = getJournalLoaderManager()
                if (loaderManager.getLoader<Any>(10) == null) {
                    val args = Bundle(2)
                    args.putParcelable(EXTRA_ACCOUNT, user.account)
                    args.putString(EXTRA_FIRST_NAME, firstName)
                    loaderManager.initLoader(10, args, personNameLoaderCallbacks)
                }
            }
        }
    }

    /**
     * Created lazily once and reused, as buildNativeArticleAdOptions also does.
     */
    override fun getCorrelatorProvider(): CorrelatorProvider {
        if (adCorrelatorProvider == null) {
            adCorrelatorProvider = AdUtils.getCorrelatorProvider(this)
        }
        return adCorrelatorProvider!!
    }

    companion object {
        const val TAG = "PregnancySummaryFragment"
        @JvmField val ARG_FIRST_NAME: String
        @JvmField val DIALOG_WELCOME: String
        @JvmField val INFO_DIALOG_TAG: String
        @JvmField val DIALOG_SHARE_PREGNANCY_INFO: String
        @JvmField val DIALOG_SYMPTOMS: String
        @JvmField val DIALOG_REPORT_SYMPTOMS: String
        @JvmField val EXTRA_GROUP: String
        @JvmField val EXTRA_ARTICLE: String
        @JvmField val EXTRA_URL: String
        @JvmField val EXTRA_TRIMESTER: String
        @JvmField val EXTRA_DAILY_TIP: String
        @JvmField val EXTRA_DAILY_TIP_ORDER: String
        @JvmField val EXTRA_BABY_GENDER: String
        @JvmField val STATE_ADAPTER: String
        @JvmField val EXTRA_ACCOUNT: String
        @JvmField val EXTRA_FIRST_NAME: String
        @JvmField val EXTRA_SURVEY_ID: String
        @JvmField val STATE_SURVEY: String
        @JvmField val EXTRA_PROMO_WIDGET_ID: String
        @JvmField val STATE_HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST: String
        @JvmField val STATE_CURRENT_BABY_SIZE: String
        @JvmField val EXTRA_COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID: String
        @JvmField val EXTRA_EXPECTED_ADS_POSITIONS: String
        @JvmField val ACTION_SKIN_TONE: String

        init {
            // Each key is prefixed with the class name; ARG_FIRST_NAME and EXTRA_FIRST_NAME end up
            // as the same string.
            val name = PregnancySummaryFragment::class.java.name
            ARG_FIRST_NAME = "$name.FIRST_NAME"
            DIALOG_WELCOME = "$name.DIALOG_WELCOME"
            INFO_DIALOG_TAG = "$name.INFO_DIALOG"
            DIALOG_SHARE_PREGNANCY_INFO = "$name.DIALOG_SHARE_PREGNANCY_INFO"
            DIALOG_SYMPTOMS = "$name.DIALOG_SYMPTOMS"
            DIALOG_REPORT_SYMPTOMS = "$name.DIALOG_REPORT_SYMPTOMS"
            EXTRA_GROUP = "$name.GROUP"
            EXTRA_ARTICLE = "$name.ARTICLE"
            EXTRA_URL = "$name.URL"
            EXTRA_TRIMESTER = "$name.TRIMESTER"
            EXTRA_DAILY_TIP = "$name.DAILY_TIP"
            EXTRA_DAILY_TIP_ORDER = "$name.DAILY_TIP_ORDER"
            EXTRA_BABY_GENDER = "$name.BABY_GENDER"
            STATE_ADAPTER = "$name.ADAPTER_STATE"
            EXTRA_ACCOUNT = "$name.ACCOUNT"
            EXTRA_FIRST_NAME = "$name.FIRST_NAME"
            EXTRA_SURVEY_ID = "$name.SURVEY_ID"
            STATE_SURVEY = "$name.SURVEY_STATE"
            EXTRA_PROMO_WIDGET_ID = "$name.PROMO_WIDGET_ID"
            STATE_HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST = "$name.HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST"
            STATE_CURRENT_BABY_SIZE = "$name.CURRENT_BABY_SIZE"
            EXTRA_COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID = "$name.COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID"
            EXTRA_EXPECTED_ADS_POSITIONS = "$name.EXPECTED_ADS_POSITIONS"
            ACTION_SKIN_TONE = "$name.SKIN_TONE"
        }

        @JvmStatic
        fun openJournalItem(fragment: PregnancySummaryFragment, view: View, journalType: String?, itemType: Int, position: Int) {
            val builder = TrackerIntentBuilder()
            // TrackerActivity's symptoms tracker (activity type 9, as the symptoms section's promo
            // opens it), its symptom picked from the fragment args.
            builder.setActivityType(9)
            builder.data.putString(JournalGenericItemFragment.EXTRA_JOURNAL_TYPE, journalType)
            builder.data.putInt(JournalSymptomsFragment.SYMPTOM_ID_KEY, itemType)
            builder.setScreenOnDemand(true)
            fragment.startActivity(builder.buildIntent(view.context))
            // The symptom tracking event is sent only when isMissingOrInactive is true for the
            // fragment's article, the same check used by the other tracking calls here.
            if (TrackingManager.isMissingOrInactive(fragment.article)) {
                fragment.tracker.trackSymptomTrack(fragment,
                    FeedingUtils.getSymptomName(itemType, view.context), position)
            }
        }

        @JvmStatic
        fun buildNativeArticleAdOptions(fragment: PregnancySummaryFragment, bundle: Bundle): AdOptions.Builder {
            // The bundle must hold an Article under EXTRA_ARTICLE; the cast fails when it is
            // absent.
            val article = AppHelpers.getParcelableCompat(bundle, EXTRA_ARTICLE, Article::class.java) as Article
            val adSettings = article.video
            val extras = fragment.buildNativeArticleAdExtras(article)
            val contentUrl = AdManager.getContentUrlNativeArticle(article)
            val builder = AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
            // Throws IllegalArgumentException if onViewCreated has not set photoTransform; the
            // location itself is then passed as null.
            requireNotNull(fragment.photoTransform)
            val optionsBuilder = builder.setLocation(null).setExtraParams(extras)
                .setContentUrl(contentUrl).setZdCoreContentUrl(contentUrl)
            // Lazily creates the correlator provider the same way getCorrelatorProvider does, so
            // both share one instance.
            if (fragment.adCorrelatorProvider == null) {
                fragment.adCorrelatorProvider = AdUtils.getCorrelatorProvider(fragment)
            }
            return optionsBuilder.setCorrelator(fragment.adCorrelatorProvider!!.get())
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                .setTrackingInfo("1e384f54acc440478bebd74ff24d92d4", fragment.getScreenViewId())
                .setPrebidRequestId(adSettings?.prebidRequestId)
        }

        @JvmStatic
        fun addBookmark(fragment: PregnancySummaryFragment, entry: ContentEntry, timestamp: Long) {
            val accountId = fragment.presenter.getAuthState().userId
            // Bookmarks need a signed-in user id above 0; otherwise the call does nothing.
            if (accountId > 0L) {
                val command = AddToBookmarksCommand(History.CONTENT_URI, accountId, entry)
                command.createdAt = timestamp
                command.execute(fragment.requireActivity(), null)
            }
        }

        @JvmStatic
        fun onInterstitialAdsLoaded(fragment: PregnancySummaryFragment, ads: List<*>?) {
            // Only the first ad is used; with no ads the cached one is dropped. If a show was
            // pending the ad is shown at once and not kept, and the pending flag is cleared in
            // every case.
            if (ads != null && ads.isNotEmpty()) {
                val ad = ads[0] as InterstitialAd?
                fragment.interstitialAd = ad
                if (fragment.pendingInterstitialShow) {
                    fragment.interstitialAd = null
                    ad?.show(fragment, InterstitialShownCallback(fragment.interstitialSchedule, fragment))
                }
            } else {
                fragment.interstitialAd = null
            }
            fragment.pendingInterstitialShow = false
        }

        @JvmStatic
        fun onSurveyIdsLoaded(fragment: PregnancySummaryFragment, surveyIds: LongArray) {
            val loaderManager = fragment.getJournalLoaderManager()
            // Only the first survey id is used; an empty array destroys the questionnaire loader
            // and resets the survey state.
            if (surveyIds.isNotEmpty()) {
                val surveyId = surveyIds[0]
                val args = Bundle(2)
                args.putParcelable(IntentActions.EXTRA_ACCOUNT, fragment.presenter.getAuthState().account)
                args.putLong(EXTRA_SURVEY_ID, surveyId)
                val loader = loaderManager.getLoader<Any>(15)
                val callbacks = fragment.surveyQuestionnaireLoaderCallbacks
                // Loader 15 is restarted only when it is a SurveyDetailLoader for a different
                // survey; otherwise it is created or reused.
                if (loader is SurveyDetailLoader && loader.surveyId != surveyId) {
                    loaderManager.restartLoader(15, args, callbacks)
                    return
                }
                loaderManager.initLoader(15, args, callbacks)
                return
            }
            NavigationUtils.destroyLoader(loaderManager, 15)
            fragment.resetSurveyState()
        }

        @JvmStatic
        fun openLink(fragment: PregnancySummaryFragment, url: String?, source: ProductTrackingInfo?, title: String?) {
            val linkHandler = DeepLinkHandler()
            linkHandler.setUrl(url)
            linkHandler.setProviderData(fragment)
            linkHandler.setCustomTabConfig(fragment.customTabsObserver)
            // The link's display type (as "android_app_deals"), sent with its click.
            if (title != null) {
                linkHandler.setType(title)
            }
            (linkHandler.params as KeyValue).value = source
            val intent = linkHandler.buildViewIntent(fragment.requireContext())
            if (intent != null) {
                fragment.startActivity(intent)
            }
        }

        @JvmStatic
        fun showSymptomsReportDialog(fragment: PregnancySummaryFragment) {
            // The adapter must exist; report types 1 and 2 also require journalTools and its child
            // to be non-null.
            val adapter = fragment.adapter!!
            val reportType = adapter.journalCount
            val target = adapter.journalTools
            if (TrackingManager.isMissingOrInactive(fragment.article)) {
                val tracker = fragment.tracker
                val params = TrackingManager.buildSimpleLinkClickParams("1e384f54acc440478bebd74ff24d92d4",
                    "share_symptom_report", "n/a", "native", "common_symptoms")
                val context = TrackingManager.buildSourceContextParams(fragment.getTrackingInfo())
                params.put("Link_click_subtype", "link_click_simple")
                tracker.sendSnowplowEvent("snowplow_link_click", params, context)
            }
            val account = fragment.accountProfile.account
            val week = fragment.selectedWeek
            var dueDate = Long.MIN_VALUE
            val birthDate: Long
            // Other report types send Long.MIN_VALUE for both dates; for 1 and 2 the due date is
            // the child's expected birthday and the birth date is sent only once the birth is
            // reported.
            if (reportType != 1 && reportType != 2) {
                birthDate = Long.MIN_VALUE
            } else {
                val info = target!!.child!!
                birthDate = if (info.hasReportedBirth) info.birthday else Long.MIN_VALUE
                dueDate = info.expectedBirthday
            }
            val dialog = CommonSymptomsReportDialogFragment()
            val args = Bundle(4)
            args.putInt("CommonSymptomsReportDialogFragment.WEEK", week)
            args.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
            args.putLong(IntentActions.EXTRA_DUE_DATE, dueDate)
            args.putLong("CommonSymptomsReportDialogFragment.ACTUAL_BIRTH_DATE", birthDate)
            dialog.arguments = args
            dialog.show(fragment.childFragmentManager, DIALOG_REPORT_SYMPTOMS)
        }

        @JvmStatic
        fun trackLinkClick(fragment: PregnancySummaryFragment, name: String?, url: String?) {
            if (TrackingManager.isMissingOrInactive(fragment.article)) {
                fragment.tracker.trackLinkClickSimple(fragment, null, name, url)
            }
        }

        /**
         * Dismisses only a bar that is shown or queued; null is ignored.
         */
        @JvmStatic
        fun dismissSnackbar(bar: BaseTransientBottomBar<*>?) {
            if (bar != null && bar.isShownOrQueued) {
                bar.dismiss()
            }
        }

        /**
         * @return true if the list is scrolled away from its top.
         */
        @JvmStatic
        fun isListAtTop(recyclerView: RecyclerView): Boolean {
            // Without a LinearLayoutManager, or with NO_POSITION (an empty list), the result is
            // false. The first item at offset 0 gives false; the first item partly scrolled off
            // gives true, and any later first item gives true.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition == 0) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(0)
                    return viewHolder != null && viewHolder.itemView.top != 0
                }
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    return true
                }
            }
            return false
        }
    }
}
