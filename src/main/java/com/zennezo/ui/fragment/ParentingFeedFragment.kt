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
import com.zennezo.abtest.AbTestConfig
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdOptions
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.DailyDealsAdLoaderCallback
import com.zennezo.ad.RecommendedProductAdLoaderCallback
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider
import com.zennezo.content.commands.JoinGroupCommand
import com.zennezo.content.commands.RecordCommand
import com.zennezo.ui.AppBarHost
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.SettingsActivity
import com.zennezo.ui.TrackableScreen
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.feeding.FeedingFilterState
import com.zennezo.ui.feeding.FeedingPromptFragment
import com.zennezo.ui.feeding.TickerController
import com.zennezo.utils.CalendarUtils
import com.zennezo.utils.ChildAge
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
import ads.DialogArgs
import ads.FeedAdLoader
import ads.LinkOptions
import app.tracking4.FeedController
import analytics.LinkExtras
import app.tracking4.ScreenSourceContext
import analytics.TrackingUtils
import app.ui.animation.ScaleItemAnimator
import content.articles.Article
import bundles.BundleUtils
import com.zennezo.ui.fragment.BabyProfile
import constants.Extras
import data.AccountDataLoader
import decoration.AdDividerDecoration
import app.feed.ui.SpacingItemDecoration
import app.dialog2.BaseDialogFragment
import app.dialog2.ExtendedResultCallback
import dialog.FragmentCallback
import app.dialog2.InfoDialog
import entries.ArticleEntry
import entries.CuratedEntry
import entries.FeedEntry
import entries.FeedModule
import app.feed.ui.ProfileInfo
import app.feed.ui.ScrollListener
import app.imageloader.ImageLoader
import app.imageloader.BitmapShaders
import impressions.ImpressionTracker
import impressions.ImpressionTrackers
import app.view.insets.EdgeToEdge
import listeners.FeedClickListener
import loaders.PromoWidgetLoader
import app.feed.model.AccountSettings
import models.Group
import modules.AdapterItemCallback
import app.adapter2.ModuleAdapter
import app.adapter2.PregnancyModeAdapter
import app.adapter2.SelectionState
import app.deeplink.DeepLinkHandler
import navigation.ImpressionBinder
import promo.PromoWidget
import provider.FeedHistory
import sync.ItemStateLoader
import tracking.TrackingContext
import widgets.CardDecoration
import schedule.CountryProvider

/**
 * Baby-stage home feed: derives a screen id from the child's age, drives the feed loaders and ads,
 * and borrows the host's app bar for a header that it restores when its view is destroyed.
 */
open class ParentingFeedFragment : BaseCallbackFragment(), ExtendedResultCallback, TrackableScreen {
    @JvmField var filterState: FeedingFilterState? = null
    @JvmField var extraLoader: FeedLoaderHelper? = null
    @JvmField var featureEnabled: Boolean = false
    @JvmField var featureVariant: Int = 0
    @JvmField var countrySupported: Boolean = false
    @JvmField var countryProvider: CountryProvider? = null
    @JvmField var imageLoader: ImageLoader? = null
    @JvmField var impressionTracker: ImpressionTracker? = null
    @JvmField var feedModule: FeedModule? = null
    @JvmField var loaderManager: o0.f_2? = null
    @JvmField var ageWeeks: Int = 0
    @JvmField var ageMonths: Int = 0
    @JvmField var progressView: View? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var layoutManager: LinearLayoutManager? = null
    @JvmField var feedAdapter: ModuleAdapter? = null
    @JvmField var adapterState: SelectionState? = null
    @JvmField var screenId: Int = 0
    @JvmField var snackbar: CustomSnackbar? = null
    @JvmField var promoWidgetId: TrackingContext? = null
    @JvmField var customTabsObserver: CustomTabsLifecycleObserver? = null
    @JvmField var feedController: FeedController? = null
    @JvmField var feedEntries: List<FeedEntry>? = null
    @JvmField var curatedEntries: ArrayList<CuratedEntry>? = null
    @JvmField var secondarySnackbar: CustomSnackbar? = null
    @JvmField var itemStateLoader: FeedItemStateLoader? = null
    @JvmField var imageTransform: ImageTransform? = null
    @JvmField var recommendedProductCallback: RecommendedProductAdLoaderCallback? = null
    @JvmField var dailyDealsCallback: DailyDealsAdLoaderCallback? = null
    @JvmField var adPositions: IntArray? = null
    @JvmField var configuredAdPositions: IntArray? = null
    @JvmField var adLoader: FeedAdLoader? = null
    @JvmField var nativeAdStrategy: NativeAdStrategy? = null
    @JvmField var inlineAdsEnabled: Boolean = false
    @JvmField var cardLayoutEnabled: Boolean = false
    @JvmField var correlatorProvider: CorrelatorProvider? = null
    @JvmField var appBarHost: AppBarHost? = null
    @JvmField var header: ParentingHeader? = null
    @JvmField var ticker: TickerController? = null
    @JvmField var childAge: ChildAge? = null
    @JvmField var contentLoader: FeedContentLoader? = null
    @JvmField var maxDailyTipOrder: Int = 0
    @JvmField var pendingPromoWidget: PromoWidget? = null
    /**
     * Long.MIN_VALUE means no birth date or due date has been recorded yet.
     */
    @JvmField var weekDate: Long = Long.MIN_VALUE
    @JvmField var monthIndex: Long = Long.MIN_VALUE
    /**
     * -1 means no child has been seen yet.
     */
    @JvmField var activeChildId: Long = -1L
    @JvmField var activeLocalChildId: Long = -1L
    @JvmField val visibilityTracker: VisibilityTracker = VisibilityTracker()
    @JvmField val refreshDelayMillis: Long = 3300000L
    @JvmField var sessionKey: String? = "i"
    @JvmField var trackingKey: String? = "i"
    @JvmField val dialogRegistry: ObserverRegistry = ObserverRegistry(FeedingPromptFragment::class.java)
    @JvmField val calendar: Calendar = Calendar.getInstance()
    @JvmField val actionCallbacks: FeedItemCallbacks = FeedItemCallbacks(this, 3)
    @JvmField val linkCallbacks: FeedListCallbacks = FeedListCallbacks(this, 3)
    @JvmField val filterCallbacks: FeedDataCallbacks = FeedDataCallbacks(this, 3)
    @JvmField val hideTrackersCallbacks: FeedActionCallbacks = FeedActionCallbacks(this, 1)
    @JvmField val feedLoaderCallbacks: FeedLoaderCallbacks = FeedLoaderCallbacks(this, 0)
    @JvmField val itemCallbacks: FeedItemCallbacks = FeedItemCallbacks(this, 0)
    @JvmField val listCallbacks: FeedListCallbacks = FeedListCallbacks(this, 0)
    @JvmField val weeklyLoaderCallbacks: FeedDataCallbacks = FeedDataCallbacks(this, 0)
    @JvmField val promoWidgetLoaderCallbacks: FeedLoaderCallbacks = FeedLoaderCallbacks(this, 1)
    @JvmField val userLoaderCallbacks: FeedItemCallbacks = FeedItemCallbacks(this, 1)
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    @JvmField val refreshRunnable: com.lansano.otpublishers.headless.UI.fragment.u_2 =
        com.lansano.otpublishers.headless.UI.fragment.u_2(this, 9)
    @JvmField val articleAdCallbacks: ArticleAdCallbacks = ArticleAdCallbacks(this)
    @JvmField val adLoadCallbacks: AdLoadCallbacks = AdLoadCallbacks(this)
    @JvmField val promoLoaderCallbacks: FeedListCallbacks = FeedListCallbacks(this, 1)
    @JvmField val dataCallbacks: FeedDataCallbacks = FeedDataCallbacks(this, 1)
    @JvmField val recommendedProductListener: RecommendedProductListener = RecommendedProductListener(this)
    @JvmField val dailyDealsListener: DailyDealsListener = DailyDealsListener(this)
    @JvmField val accountLoaderCallbacks: FeedLoaderCallbacks = FeedLoaderCallbacks(this, 2)
    @JvmField val reminderCallbacks: FeedItemCallbacks = FeedItemCallbacks(this, 2)
    @JvmField val contentCallbacks: FeedListCallbacks = FeedListCallbacks(this, 2)
    @JvmField val adCallbacks: FeedDataCallbacks = FeedDataCallbacks(this, 2)
    @JvmField val feedingCallbacks: FeedCallbacks = FeedCallbacks(this, 6)
    @JvmField val adapterCallbacks: FeedLoaderCallbacks = FeedLoaderCallbacks(this, 3)
    @JvmField val countryReceiver: CountryChangeReceiver = CountryChangeReceiver(this, 1)

    final override fun onAccountValidated(profile: AccountProfile, settings: AccountSettings) {
        val changes = applyAccountState(profile)
        refreshFeed(changes[0], changes[1])
        val adapter = feedAdapter ?: return
        // Change notifications are suspended while the profile info and birth expectation are
        // compared, then sent at most once at the end if anything differed.
        adapter.notifyEnabled = false
        // Throws IllegalStateException if the fragment is no longer attached, before the adapter
        // is touched.
        requireContext()
        val profileInfo = ProfileInfo.create(profile)
        var dataChanged = false
        if (adapter.profileInfo != profileInfo) {
            adapter.profileInfo = profileInfo
            adapter.notifyChanged()
            dataChanged = true
        }
        if (profile.isValid()) {
            val birthExpectedDate = profile.getInt(0, profile.account, "ach_brthexp")
            if (adapter.birthExpectation != birthExpectedDate) {
                adapter.setBirthExpectation(birthExpectedDate, adapter.birthExpectationExtra)
                adapter.notifyChanged()
                dataChanged = true
            }
        }
        adapter.notifyEnabled = true
        if (dataChanged) {
            adapter.notifyChanged()
        }
    }

    final override fun onAuthError(error: Int) {
        // Only error 47 is handled; it opens the customize dialog with its cancel button.
        if (error == 47) {
            showCustomizeDialog(false)
        }
    }

    final override fun isScreenTrackable(): Boolean {
        // Tracking requires promoWidgetId to be set in addition to the base rules.
        return super.isScreenTrackable() && promoWidgetId != null
    }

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
            adapter.notifyChanged()
            dataChanged = true
        }
        if (profile.isValid()) {
            val birthExpectedDate = profile.getInt(0, profile.account, "ach_brthexp")
            if (adapter.birthExpectation != birthExpectedDate) {
                adapter.setBirthExpectation(birthExpectedDate, adapter.birthExpectationExtra)
                adapter.notifyChanged()
                dataChanged = true
            }
            if (sessionKey != profile.getString("m_msys", "i") ||
                trackingKey != BabyProfile.getTrackingKey(profile)
            ) {
                if (profile.isValid()) {
                    sessionKey = profile.getString("m_msys", "i")
                    trackingKey = BabyProfile.getTrackingKey(profile)
                } else {
                    trackingKey = "i"
                    sessionKey = "i"
                }
                // Personalized items are refreshed only when the session or tracking key changed
                // and the adapter already has some.
                val items = adapter.personalizedItems
                if (items != null && !items.isEmpty()) {
                    adapter.notifyChanged()
                    dataChanged = true
                }
            }
        }
        adapter.notifyEnabled = true
        if (dataChanged) {
            adapter.notifyChanged()
        }
    }

    final override fun getScreenSourceContext(): ScreenSourceContext {
        val source = ScreenSourceContext(getTrackingInfo())
        source.pageType = "homescreen"
        source.pageName = "homescreen"
        source.stage = "baby"
        source.section = "feed"
        val currentScreenId = screenId
        // The screen id packs two values: the high 16 bits and the low 16 bits
        source.contentStage = AdManager.buildContentStageBabyJustMonth(
            currentScreenId shr 16,
            currentScreenId.toShort().toInt()
        )
        return source
    }

    final override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(requireContext(), 2131099949)
    }

    final override fun getSubtitle(): String {
        return "Parenting_feed"
    }

    final override fun onFirstScreenView() {
        getTrackingManager().trackFirstScreenView(requireActivity(), "Parenting_feed", "Parenting", null)
    }

    final override fun onScreenTracked() {
        getTrackingManager().trackScreen(this)
    }

    final override fun getDescription(): String {
        return "Parenting"
    }

    final override fun getLink(): String {
        return "homescreen"
    }

    final override fun onDialogNeutralResult(id: Int, bundle: Bundle?) {}

    fun buildNativeArticleExtras(article: Article?): Bundle {
        val builder = AdManager.buildNativeArticleAdExtras(article)
        val currentScreenId = screenId
        // Same split as the screen source context: screenId 0x00030005 gives 3 and 5. The low half
        // is sign-extended through toShort, so 0xFFFF becomes -1.
        builder.putString(
            "csw",
            AdManager.buildContentStageBaby(currentScreenId shr 16, currentScreenId.toShort().toInt())
        )
        return builder
    }

    fun clearAds() {
        adLoader!!.cancel()
        val adapter = feedAdapter!!
        // Nothing happens to the ad lists unless at least one slot is filled; then every slot and
        // both ad lists are cleared and a single notification is sent.
        val slots = adapter.adSlots
        for (slot in slots) {
            if (slot != null) {
                Arrays.fill(slots, null)
                adapter.nativeAds = null
                adapter.inlineAds = null
                adapter.notifyChanged()
                return
            }
        }
    }

    final override fun isDisplayable(): Boolean {
        return TrackingUtils.isTrackingActive(promoWidgetId)
    }

    fun getLoaderManagerHelper(): o0.b_2 {
        if (loaderManager == null) {
            // Created lazily and dropped in onViewCreated and onDestroyView, so each view
            // lifecycle gets its own helper.
            loaderManager = o0.b_2.a(this)
        }
        return loaderManager!!
    }

    fun applyAccountState(profile: AccountProfile): BooleanArray {
        val birthDate = profile.getBirthDate()
        val previousLocalChildId = activeLocalChildId
        val previousBirthDate = weekDate
        var dueDate = Long.MIN_VALUE
        // A change is only reported once a birth date has been recorded; the first call, with
        // weekDate still Long.MIN_VALUE, never counts as a change.
        val birthDateChanged = previousBirthDate != birthDate && previousBirthDate != Long.MIN_VALUE
        activeLocalChildId = if (profile.isValid()) profile.getActiveLocalChildId() else -1L
        weekDate = birthDate
        val account = profile.account
        if (account != null) {
            val storedDueDate = profile.getLong(Long.MIN_VALUE, account, "cddex")
            // A due date stored under "cddex" wins; Long.MIN_VALUE means it is absent and the
            // profile's own due date is used. With no account, monthIndex stays Long.MIN_VALUE.
            dueDate = if (storedDueDate == Long.MIN_VALUE) profile.getDueDate() else storedDueDate
        }
        monthIndex = dueDate
        val age = ChildAge(birthDate)
        childAge = age
        ageWeeks = age.period.getWeeks()
        if (ageWeeks < 0) {
            ageWeeks = 0
        }
        var months = age.period.getMonths()
        if (months < 0) {
            months = 0
        }
        // Ages are clamped to the range 0..35 months, e.g. 40 becomes 35 and -2 becomes 0; weeks
        // are only floored at 0.
        ageMonths = if (months > 35) 35 else months
        // Same rule for the child: -1 means no child seen yet, so the first assignment is not a
        // switch.
        val childChanged = previousLocalChildId != activeLocalChildId && previousLocalChildId != -1L
        // The screen id is kept as it is, including a period the user navigated to, unless the
        // child or birth date changed or the stored id is invalid.
        if (childChanged || !CalendarUtils.isValid(screenId) || birthDateChanged) {
            screenId = CalendarUtils.screenIdOf(age)
        }
        val changed = childChanged || birthDateChanged
        activeChildId = if (profile.isValid()) profile.getActiveChildId() else -1L
        // Index 0 is "child or birth date changed", index 1 is "child changed"; callers pass them
        // to refreshFeed as force and isPresentation.
        return booleanArrayOf(changed, childChanged)
    }

    fun isDefaultRange(): Boolean {
        return screenId == CalendarUtils.screenIdOf(childAge)
    }

    fun loadFeedData(force: Boolean) {
        val args = Bundle()
        val user = session.getUser()
        val userId = user.userId
        args.putLong(Extras.USER_ID, userId)
        args.putLong(Extras.BIRTH_DATE, weekDate)
        args.putInt(screenIdKey, screenId)
        args.putParcelable(Extras.ACCOUNT, user.account)
        args.putLong(activeLocalChildIdKey, activeLocalChildId)
        args.putInt(maxDailyTipOrderKey, maxDailyTipOrder)
        val loaderHelper = getLoaderManagerHelper()
        val feedCallbacks = feedLoaderCallbacks
        // With force the d variant is used for each loader, otherwise c; loader ids 0, 9, 10 and 4
        // are fixed and must stay in step with destroyLoader below.
        if (force) {
            loaderHelper.d(0, args, feedCallbacks)
        } else {
            loaderHelper.c(0, args, feedCallbacks)
        }
        // Loaders 9 and 10 run only for the default range; loader 4 runs only for a signed-in user
        // and is destroyed otherwise.
        if (isDefaultRange()) {
            val weeklyCallbacks = weeklyLoaderCallbacks
            if (force) {
                loaderHelper.d(9, args, weeklyCallbacks)
            } else {
                loaderHelper.c(9, args, weeklyCallbacks)
            }
            val promoCallbacks = promoLoaderCallbacks
            if (force) {
                loaderHelper.d(10, args, promoCallbacks)
            } else {
                loaderHelper.c(10, args, promoCallbacks)
            }
        }
        if (userId > 0L) {
            loaderHelper.c(4, args, userLoaderCallbacks)
            return
        }
        LoaderUtils.destroyLoader(loaderHelper, 4)
    }

    final override fun getTrackingName(): String {
        return "YOUR_TRACKING_ID"
    }

    fun loadPromoWidget(widget: PromoWidget) {
        // Outside the default range the widget is dropped; with no promoWidgetId it is parked in
        // pendingPromoWidget instead of being loaded.
        if (isDefaultRange()) {
            if (promoWidgetId != null) {
                val args = Bundle(3)
                val widgetId = widget.id
                val account = session.getUser().account
                val trackingAllowed = TrackingUtils.isTrackingActive(promoWidgetId)
                args.putString(promoWidgetIdKey, widgetId)
                args.putParcelable(Extras.ACCOUNT, account)
                args.putBoolean(Extras.TRACKING_ALLOWED, trackingAllowed)
                val loaderHelper = getLoaderManagerHelper()
                val loader = loaderHelper.b(8) as PromoWidgetLoader?
                val callbacks = promoWidgetLoaderCallbacks
                // An existing loader 8 built for a different widget, account or tracking state
                // goes through d; otherwise c.
                if (loader != null && (widgetId != loader.widgetId || account != loader.account ||
                            trackingAllowed != loader.trackingAllowed)
                ) {
                    loaderHelper.d(8, args, callbacks)
                    return
                }
                loaderHelper.c(8, args, callbacks)
                return
            }
            pendingPromoWidget = widget
        }
    }

    fun fetchPendingFeedItems() {
        if (isRemoving) {
            return
        }
        // The two lists are filled in step, so index i of feedIds pairs with index i of creatives.
        val feedIds = LinkedList<String?>()
        val creatives = LinkedList<String?>()
        val curatedEntries = this.curatedEntries
        if (curatedEntries != null) {
            for (entry in curatedEntries) {
                feedIds.add(entry.id)
                creatives.add(entry.creativeId)
            }
        }
        val sponsoredEntries = feedEntries
        if (sponsoredEntries != null) {
            for (sponsor in sponsoredEntries) {
                // Every entry in feedEntries must be an ArticleEntry, or this cast throws; entries
                // without sponsor info are skipped.
                val impression = (sponsor as ArticleEntry).sponsorInfo
                if (impression != null) {
                    feedIds.add(impression.id)
                    creatives.add(impression.creativeId)
                }
            }
        }
        val userId = session.getUser().userId
        // With nothing to look up or no signed-in user, loader 3 is destroyed instead of loaded.
        if (feedIds.isEmpty() || userId <= 0L) {
            LoaderUtils.destroyLoader(getLoaderManagerHelper(), 3)
            return
        }
        val job: ItemStateLoader? = itemStateLoader
        if (job != null) {
            job.load(
                userId,
                creatives.toTypedArray<String?>(),
                feedIds.toTypedArray<String?>()
            )
        }
    }

    final override fun onAuthResultReceived(requestId: Int, response: Bundle?) {
        // Request 1 opens settings, request 2 joins the group carried in the response, any other
        // id is ignored.
        if (requestId != 1) {
            if (requestId == 2) {
                val group = BundleUtils.getParcelable(response, groupKey, Group::class.java) as Group?
                if (group != null) {
                    handleError(group)
                }
            }
            return
        }
        openSettings()
    }

    fun refreshFeed(force: Boolean, isPresentation: Boolean) {
        if (force) {
            impressionTracker!!.reset()
        }
        dismissBar(snackbar)
        val age = childAge!!
        val babyBorn = accountProfile().isBabyBorn()
        // When the age period is out of range for the baby-born state, nothing else is updated:
        // header buttons, trackers and loaders keep their previous state.
        if (!age.period.isInRange(babyBorn)) return
        // The list only jumps to the top when a forced refresh comes from a child switch.
        if (force && isPresentation) {
            recyclerView!!.scrollToPosition(0)
        }
        val header = this.header!!
        val currentScreenId = screenId
        if (CalendarUtils.isValid(CalendarUtils.previousScreenId(currentScreenId))) {
            // INVISIBLE rather than GONE keeps the header layout stable when only one direction is
            // available.
            header.prevButton.visibility = View.VISIBLE
        } else {
            header.prevButton.visibility = View.INVISIBLE
        }
        if (CalendarUtils.isValid(CalendarUtils.nextScreenId(currentScreenId))) {
            header.nextButton.visibility = View.VISIBLE
        } else {
            header.nextButton.visibility = View.INVISIBLE
        }
        header.titleView.text = null
        // Computed here, before loadFeedData, because the value is passed to the loaders in their
        // arguments.
        maxDailyTipOrder = CalendarUtils.maxDailyTipOrder(calendar, screenId, weekDate, System.currentTimeMillis())
        applyWithScrollPreserved(FeedActionCallbacks(this, 2))
        val controller = feedController
        if (controller != null) {
            if (force) {
                controller.reset()
            }
            val defaultRange = isDefaultRange()
            val trackers = controller.trackers
            for (i in trackers.indices) {
                // Tracker period flags are true only while the default range for the child's age
                // is shown.
                trackers[i].currentPeriod = defaultRange
            }
            val activeTrackers = controller.trackers
            for (i in activeTrackers.indices) {
                activeTrackers[i].activePeriod = defaultRange
            }
        }
        loadFeedData(force)
    }

    fun openSettings() {
        val adapterProfileInfo = feedAdapter!!.profileInfo
        val isConnected = adapterProfileInfo.isConnected

        // Does nothing unless the adapter's profile is connected; without flag 1 on the account,
        // permissions are requested instead of opening settings.
        if (!isConnected) {
            return
        }
        val account = session.getUser()
        if (account.hasFlag(1)) {
            val context = requireContext()
            val settingsIntent = Intent(context, SettingsActivity::class.java)
            settingsIntent.putExtras(SettingsActivity.createArgs())
            startActivity(settingsIntent)
            return
        }
        requestPermissions(1, 0, Bundle.EMPTY)
    }

    fun scheduleRefresh() {
        val handler = mainHandler
        val runnable = refreshRunnable
        // Removing first keeps at most one pending refresh; the delay is 3,300,000 ms, i.e. 55
        // minutes. onDestroyView removes it as well.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshDelayMillis)
    }

    fun handleError(group: Group) {
        val user = session.getUser()
        val context = requireContext()
        val account = user.account
        val groupId = group.id.toString()
        InfoDialog.newInstance(requireContext(), groupId).show(childFragmentManager, welcomeDialogTag)

        JoinGroupCommand.create(account, group).execute(context, null)

        if (TrackingUtils.isTrackingActive(promoWidgetId)) {
            getTrackingManager().trackGroupJoin(
                "Parenting",
                "Parenting_feed", group.id.toString(),
                group.name
            )
        }
    }

    fun showCustomizeDialog(activeReminders: Boolean) {
        val context = requireContext()
        val builder = DialogArgs(48)

        val dialogArgs = builder.args as Bundle

        dialogArgs.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, 2131231624)

        val scaleType = ImageView.ScaleType.CENTER_INSIDE
        dialogArgs.putString(BaseDialogFragment.IMAGE_SCALE_TYPE_KEY, scaleType.name)

        dialogArgs.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(2132017900))

        val description = context.getString(2132017899)

        val styledText = SpannableString(description)

        val boldText = context.getString(2132017200)

        // The description must contain boldText: indexOf returns -1 otherwise, and setSpan throws
        // for a negative start.
        val startIndex = description.indexOf(boldText)

        val endIndex = startIndex + boldText.length

        styledText.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        dialogArgs.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, styledText)

        // With active reminders only the right button is shown; otherwise a cancel button is added
        // on the left.
        if (activeReminders) {
            dialogArgs.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132018826))
        } else {
            dialogArgs.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(android.R.string.cancel))
            dialogArgs.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132017898))
        }

        val baseDialog = BaseDialogFragment()
        baseDialog.setArguments(dialogArgs)
        baseDialog.show(childFragmentManager, hideTrackersDialogTag)
    }

    final override fun getImageUrl(): String {
        return "homescreen"
    }

    fun applyWithScrollPreserved(action: FeedChange) {
        // Checked before the change is applied: if the list was already at the top, it is pinned
        // back to position 0 afterwards so items added above the first visible row do not push the
        // view down.
        val canScrollUp = recyclerView!!.canScrollVertically(-1)
        action.apply()
        if (!canScrollUp) {
            layoutManager!!.scrollToPositionWithOffset(0, 0)
        }
    }

    final override fun onRetryScheduled(id: Long, renew: Boolean) {
        val changes = applyAccountState(accountProfile())
        refreshFeed(changes[0], changes[1])
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsObserver = CustomTabsLifecycleObserver(context)
        val callbacks = this.feedingCallbacks
        callbacks.init()
        callbacks.register()
        val controller = FeedController.create(
            context,
            "Parenting",
            "Parenting_feed"
        )
        feedController = controller
        controller.setEnabled(true)
        appBarHost = CommonUtils.findCallbackHost(
            this,
            AppBarHost::class.java
        ) as AppBarHost?
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // feedController is created in onAttach, which always runs before onCreate.
        feedController!!.restoreState(savedInstanceState)

        val arguments = requireArguments()
        // Saved state wins over the arguments, and the current field value is the fallback when
        // neither holds the key.
        screenId = (savedInstanceState ?: arguments).getInt(screenIdKey, screenId)
        val savedState: SelectionState?
        if (savedInstanceState != null) {
            savedState = BundleUtils.getParcelable(
                savedInstanceState,
                adapterStateKey,
                SelectionState::class.java
            ) as SelectionState?
            weekDate = savedInstanceState.getLong(Extras.BIRTH_DATE, Long.MIN_VALUE)
        } else {
            savedState = null
        }
        adapterState = savedState ?: SelectionState()

        // Only the fields are updated here; the feed itself is refreshed from onViewCreated.
        applyAccountState(accountProfile())
        ticker = TickerController(FragmentCallback(this, 9))
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val appBarLayout = appBarHost!!.getAppBarLayout()
        // The original animator and scroll flags are kept in ParentingHeader so onDestroyView can
        // put the shared app bar back as it was.
        val stateListAnimator = appBarLayout.stateListAnimator

        appBarLayout.stateListAnimator =
            AnimatorInflater.loadStateListAnimator(appBarLayout.context, 2130837507)

        // Inflated without attaching so the view can be added to the app bar explicitly and
        // removed again in onDestroyView.
        val headerView: View = inflater.inflate(2131623974, appBarLayout, false)
        appBarLayout.addView(headerView)

        EdgeToEdge.impl.applyTopInsets(headerView)

        val headerChild = appBarLayout.findViewById<View>(R.id.header)

        val appBarHeaderParams = headerChild
            .layoutParams as AppBarLayout.LayoutParams

        val originalFlags = appBarHeaderParams.scrollFlags
        appBarHeaderParams.scrollFlags =
            originalFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL

        val header = ParentingHeader(headerView, headerChild, originalFlags, stateListAnimator)

        appBarLayout.addOnOffsetChangedListener(header)
        this.header = header

        return inflater.inflate(2131624245, container, false)
    }

    final override fun onDestroyView() {
        super.onDestroyView()

        val tracker = visibilityTracker
        tracker.stop()
        tracker.clear()

        val header = this.header!!
        val appBar = appBarHost!!.getAppBarLayout()
        val recycler = recyclerView
        val currentAnimator = appBar.stateListAnimator
        val originalAnimator = header.originalStateListAnimator
        // Each change made to the shared app bar in onCreateView is undone here, because the app
        // bar outlives this fragment's view.
        if (currentAnimator !== originalAnimator) {
            appBar.stateListAnimator = originalAnimator
        }
        val scrollListener = header.scrollListener
        if (scrollListener != null) {
            recycler!!.removeOnScrollListener(scrollListener)
            header.scrollListener!!.detach()
        }
        appBar.removeView(header.headerView)
        appBar.removeOnOffsetChangedListener(header)
        val layoutParams = header.scrollingView.layoutParams as AppBarLayout.LayoutParams
        val scrollFlags = layoutParams.scrollFlags
        val originalFlags = header.originalScrollFlags
        if (originalFlags != scrollFlags) {
            layoutParams.scrollFlags = originalFlags
        }
        header.prevButton.setOnClickListener(null)
        header.nextButton.setOnClickListener(null)

        val provider = countryProvider!!
        // Unregistered through the same provider context used for registration in onViewCreated.
        LocalBroadcastManager.getInstance(provider.context).unregisterReceiver(countryReceiver)

        dismissBar(snackbar)
        dismissBar(secondarySnackbar)

        dialogRegistry.clear()
        ticker?.release()
        mainHandler.removeCallbacks(refreshRunnable)

        adLoader!!.cancel()
        // Forces a fresh loader helper for the next view.
        loaderManager = null
    }

    final override fun onPause() {
        super.onPause()
        // Records when the session was paused.
        feedController!!.session.pausedAt = System.currentTimeMillis()
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(screenIdKey, screenId)
        outState.putParcelable(adapterStateKey, adapterState)
        // Saved so that onCreate can compare against the birth date the fragment last saw.
        outState.putLong(Extras.BIRTH_DATE, weekDate)
    }

    final override fun onStart() {
        super.onStart()
        feedController!!.start()
    }

    final override fun onStop() {
        super.onStop()
        feedController!!.stop()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loaderManager = null

        val user = accountProfile()
        if (user.isValid()) {
            sessionKey = user.getString("m_msys", "i")
            trackingKey = BabyProfile.getTrackingKey(user)
        } else {
            trackingKey = "i"
            sessionKey = "i"
        }

        imageLoader = BitmapShaders.from(this)
        impressionTracker = ImpressionTrackers.create(this, getTrackingManager())

        val viewContext = view.context
        val nativeArticlePrefs = AbTestConfig.getInstance(viewContext)
        val viewPositions = nativeArticlePrefs.getNativeAdPositions()
        configuredAdPositions = viewPositions
        val viewPositionNos = viewPositions.size

        adPositions = AdUtils.generatePositions(viewPositionNos)

        val preloadCount = AbTestConfig.getInstance(viewContext).getPreloadCount()
        // Preload count clamped to 0..number of configured positions, e.g. 5 with 3 positions
        // gives 3, and -1 gives 0.
        val reminderFeedStartPosition = Math.min(if (preloadCount < 0) 0 else preloadCount, viewPositionNos)

        nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(viewContext, imageLoader)
        inlineAdsEnabled = AbTestConfig.isInlineAdsEnabled(viewContext)
        cardLayoutEnabled = AbTestConfig.isCardLayoutEnabled(viewContext)

        adLoader = FeedAdLoader.create(
            this,
            adPositions,
            reminderFeedStartPosition,
            FeedLoaderCallbacks(this, 4)
        )

        filterState = FeedingFilterState()
        val filterProfile = accountProfile()
        var btd = ""
        if (filterProfile.isValid()) {
            btd = filterProfile.getString("btdad", "")
        }

        if (btd.isNotEmpty()) {
            // The stored value is a JSON array of ints, e.g. "[1,2,3]"
            val btdMinutes = btd.substring(1, btd.length - 1).split(",")

            btdMinutes
                .map { it.trim().toInt() }
                .forEach {
                    filterState!!.setEnabled(it, false)
                }
        }

        val feedCallbackHolder = feedingCallbacks
        this.header!!.callbacks = feedCallbackHolder

        progressView = view.findViewById<View>(android.R.id.progress)

        val defaultAnimator = ScaleItemAnimator(view.resources)

        val context = view.context

        recyclerView = view.findViewById<RecyclerView>(R.id.singlepage_view)

        val linearLayoutManager = LinearLayoutManager()
        linearLayoutManager.recycleChildrenOnDetach = true
        layoutManager = linearLayoutManager

        recyclerView!!.layoutManager = linearLayoutManager

        recyclerView!!.itemAnimator = defaultAnimator

        val dividerHeight = context.resources.getDimensionPixelSize(2131165560)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(dividerHeight, 1))

        recyclerView!!.addItemDecoration(SpacingItemDecoration(context))

        AdUtils.addDebugInfo(recyclerView)

        val displayedRowsNo = AbTestConfig.getInstance(context).getModules()
        val creator = ProfileInfo.create(accountProfile())
        val birthProfile = accountProfile()
        val expectedDate = birthProfile.getInt(0, birthProfile.account, "ach_brthexp")

        if (nativeAdStrategy!!.isDividerSupported()) {
            recyclerView!!.addItemDecoration(AdDividerDecoration(context))
        }
        if (cardLayoutEnabled) {
            recyclerView!!.addItemDecoration(CardDecoration(context, 6))
        }

        EdgeToEdge.applyBottomInsets(recyclerView)

        val content = AbTestConfig.getFeatureSettings(context)
        val featureConfig = content.config
        featureEnabled = featureConfig.enabled
        featureVariant = featureConfig.variant

        val tracker = impressionTracker
        val adapter = ModuleAdapter(
            context,
            adapterCallbacks,
            defaultAnimator,
            adapterState,
            filterState,
            displayedRowsNo,
            configuredAdPositions,
            creator,
            expectedDate,
            nativeAdStrategy,
            imageLoader,
            content,
            Handler(Looper.getMainLooper()),
            tracker,
            this
        )
        feedAdapter = adapter

        val articlePositions: IntArray
        val adPositionRows: IntArray
        // Exactly one of the two position arrays holds the generated positions; the other is
        // empty, depending on whether inline ads are enabled.
        if (inlineAdsEnabled) {
            articlePositions = IntArray(0)
            adPositionRows = adPositions!!
        } else {
            articlePositions = adPositions!!
            adPositionRows = IntArray(0)
        }

        if (!Arrays.equals(adapter.nativeAdPositions, articlePositions) ||
            !Arrays.equals(adapter.inlineAdPositions, adPositionRows)
        ) {
            adapter.nativeAdPositions = articlePositions
            adapter.inlineAdPositions = adPositionRows
            // Changing positions clears every slot, then re-places any ads the adapter already
            // holds, with one notification if anything moved.
            val slots = adapter.adSlots
            var slotsChanged = false
            for (slot in slots) {
                if (slot != null) {
                    Arrays.fill(slots, null)
                    slotsChanged = true
                    break
                }
            }
            val nativeAds = adapter.nativeAds
            if (nativeAds != null) {
                PregnancyModeAdapter.placeNativeAds(nativeAds, slots)
                slotsChanged = true
            }
            val inlineAds = adapter.inlineAds
            if (inlineAds != null) {
                PregnancyModeAdapter.placeInlineAds(inlineAds, slots)
                slotsChanged = true
            }
            if (slotsChanged) {
                adapter.notifyChanged()
            }
        }

        val itemAdapter = feedAdapter!!
        itemAdapter.itemCallback = AdapterItemCallback(itemAdapter, feedCallbackHolder, 2)

        val callbacksAdapter = feedAdapter!!
        callbacksAdapter.contentListener = contentCallbacks
        callbacksAdapter.adListener = adCallbacks
        callbacksAdapter.actionListener = actionCallbacks
        callbacksAdapter.reminderListener = reminderCallbacks

        val btdEnabled: Boolean
        if (accountProfile().isValid()) {
            val enabledProfile = accountProfile()
            btdEnabled = enabledProfile.getBoolean(enabledProfile.account, "btd_enabled", true)
        } else {
            btdEnabled = true
        }
        callbacksAdapter.trackerDashboardEnabled = btdEnabled

        val listenerAdapter = feedAdapter!!
        listenerAdapter.filterClickListener = filterCallbacks
        listenerAdapter.hideTrackersListener = hideTrackersCallbacks

        recyclerView!!.adapter = listenerAdapter

        ImpressionBinder.bindRecycler(tracker, recyclerView)

        imageTransform = ImageTransform.DEFAULT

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
        contentLoader = FeedContentLoader(this, loaderContext, loaderHelper)
        itemStateLoader = FeedItemStateLoader(this, loaderContext, loaderHelper)
        extraLoader = FeedLoaderHelper(this, loaderContext, loaderHelper)

        val headerHolder = header!!
        val headerLayout = appBarHost!!.getAppBarLayout()
        val recycler = recyclerView!!
        // A listener left from an earlier view is removed and detached first so scroll listeners
        // do not stack up across view recreation.
        val previousListener = headerHolder.scrollListener
        if (previousListener != null) {
            recycler.removeOnScrollListener(previousListener)
            headerHolder.scrollListener!!.detach()
        }
        val headerScrollListener = ScrollListener(headerLayout, 9)
        headerHolder.scrollListener = headerScrollListener
        recycler.addOnScrollListener(headerScrollListener)

        adLoader!!.start()

        // Runs only after the header, recycler view, layout manager and child age are set, since
        // refreshFeed dereferences all of them.
        refreshFeed(false, false)

        val headerView = header!!.headerView
        ImpressionBinder.bindView(
            impressionTracker,
            headerView,
            headerView.parent as ViewGroup,
            FeedClickListener(this, 12)
        )

        val applicationContext = loaderContext.applicationContext
        val countries = CountryProvider(applicationContext)
        countryProvider = countries
        countrySupported = countries.isSupported(session.getUser().userId)

        LocalBroadcastManager.getInstance(countryProvider!!.context)
            .registerReceiver(countryReceiver, IntentFilter(Extras.ACTION_COUNTRY_CHANGED))

        val account = accountProfile().account
        val accountLoaderHelper = getLoaderManagerHelper()
        val bundle = Bundle(1)
        bundle.putParcelable(Extras.ACCOUNT, account)
        val loader = accountLoaderHelper.b(16) as AccountDataLoader?
        val accountCallbacks = accountLoaderCallbacks
        // An existing loader 16 built for a different account goes through d; otherwise c.
        if (loader != null && account != loader.account) {
            accountLoaderHelper.d(16, bundle, accountCallbacks)
        } else {
            accountLoaderHelper.c(16, bundle, accountCallbacks)
        }

        recyclerView!!.addOnScrollListener(ScrollListener(this, 10))
    }

    final override fun onDialogResult(id: Int, bundle: Bundle?) {
        if (id == 47) {
            val profile = accountProfile()

            // The dialog result is ignored when the profile is not valid.
            if (profile.isValid()) {
                val holder = BundleUtils.getParcelable(
                    bundle,
                    "FeedingHistoryFilterDialogFragment.STATE",
                    FeedingFilterState::class.java
                ) as FeedingFilterState

                val states = holder.states
                val size = states.h()
                val newFilter = FeedingFilterState()

                // Only entries whose state is false are disabled in the new filter; everything
                // else stays enabled.
                for (i in 0 until size) {
                    if (!(states.i(i) as Boolean)) {
                        newFilter.setEnabled(states.e(i), false)
                    }
                }
                filterState = newFilter

                val disabled = newFilter.getDisabled()
                // Persisted as a JSON array such as "[2,5]", or as an empty string when nothing is
                // disabled, so the parser in onViewCreated never receives "[]".
                val remindersJson = if (!disabled.isEmpty()) {
                    JSONArray(disabled).toString()
                } else {
                    ""
                }
                profile.putString("btdad", remindersJson)

                // With eight filters disabled, the tracker dashboard is turned off and persisted
                // as off before the filter is applied.
                if (disabled.size == 8) {
                    showCustomizeDialog(true)
                    accountProfile().putString("btd_enabled", false.toString())

                    val adapter = feedAdapter!!
                    adapter.trackerDashboardEnabled = false
                    adapter.notifyChanged()
                }

                val adapter = feedAdapter!!
                val currentFilter = filterState
                // The adapter is notified only when the filter actually differs.
                if (adapter.trackerFilter != currentFilter) {
                    adapter.trackerFilter = currentFilter
                    adapter.notifyChanged()
                    return
                }
            }
        } else if (id == 48) {
            // Id 48 is the id passed to DialogArgs in showCustomizeDialog; this branch persists
            // and applies a disabled tracker dashboard.
            accountProfile().putString("btd_enabled", false.toString())

            val adapter = feedAdapter!!
            adapter.trackerDashboardEnabled = false
            adapter.notifyChanged()
        }
    }

    /**
     * Keys and tags are prefixed with the class name so they do not collide with other entries in
     * shared bundles or fragment managers.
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

        @JvmStatic
        fun buildAdOptions(
            fragment: ParentingFeedFragment,
            args: Bundle?
        ): AdOptions.Builder {
            // args must hold an Article under articleKey; the non-null cast throws otherwise.
            val article = BundleUtils.getParcelable(args, articleKey, Article::class.java) as Article
            val prebid = article.prebid
            val extraParams = fragment.buildNativeArticleExtras(article)
            val contentUrl = AdManager.getContentUrlNativeArticle(article)
            val convertedPrebidHolder = AdOptions.Builder(
                Ad.createNativeArticlesUnitId(article)
            )
                .setLocation(null)
                .setExtraParams(extraParams)
                .setContentUrl(contentUrl)
                .setZdCoreContentUrl(contentUrl)

            // Created once per fragment and reused for later ad requests.
            if (fragment.correlatorProvider == null) {
                fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment)
            }

            return convertedPrebidHolder.setCorrelator(fragment.correlatorProvider!!.get())
                .setTrackingAllowed(TrackingUtils.isTrackingActive(article))
                .setTrackingInfo("YOUR_TRACKING_ID", fragment.getScreenViewId())
                .setPrebidRequestId(prebid?.requestId)
        }

        @JvmStatic
        fun sendRecordCommand(
            fragment: ParentingFeedFragment,
            reminder: FeedEntry,
            time: Long
        ) {
            val id = fragment.session.getUser().userId

            // Records are only written for a signed-in user, i.e. userId above 0.
            if (id > 0L) {
                val historyUri: Uri = FeedHistory.CONTENT_URI
                val commitCommand = RecordCommand(historyUri, id, reminder)

                commitCommand.time = time
                val activity = fragment.requireActivity()
                commitCommand.execute(activity, null)
            }
        }

        @JvmStatic
        fun startIntentActivity(
            fragment: ParentingFeedFragment,
            deepLinkUri: String?,
            additionalArguments: Bundle?
        ) {
            val linkHandler = DeepLinkHandler()
            linkHandler.setUri(deepLinkUri)
            linkHandler.setFragment(fragment)
            linkHandler.setCustomTabsObserver(fragment.customTabsObserver)
            val startIntent = linkHandler.build(fragment.requireContext())
            // If the link cannot be resolved no activity is started; extra arguments are added
            // only to a built intent.
            if (startIntent != null) {
                if (additionalArguments != null) {
                    startIntent.putExtras(additionalArguments)
                }
                fragment.startActivity(startIntent)
            }
        }

        @JvmStatic
        fun startIntentWithTag(
            fragment: ParentingFeedFragment,
            deepLinkUri: String?,
            linkOptions: LinkOptions?,
            tag: String?
        ) {
            val linkHandler = DeepLinkHandler()
            linkHandler.setUri(deepLinkUri)
            linkHandler.setFragment(fragment)
            linkHandler.setCustomTabsObserver(fragment.customTabsObserver)
            linkHandler.setTag(tag)
            val settingsHandler = linkHandler.extras as LinkExtras
            settingsHandler.options = linkOptions
            val startIntent = linkHandler.build(fragment.requireContext())
            if (startIntent != null) {
                fragment.startActivity(startIntent)
            }
        }

        @JvmStatic
        fun dismissBar(bar: BaseTransientBottomBar<*>?) {
            // Accepts null and bars that are neither shown nor queued, and leaves them alone.
            if (bar != null && bar.isShownOrQueued) {
                bar.dismiss()
            }
        }
    }
}
