/*
 * Hosts the main screen: it builds the action bar title controller and its AuthFlow, the bottom
 * navigation, the consent banner and the local mode snackbar, then keeps them in step with the
 * account. A NavigationState decides which pages exist, and page requests that cannot be selected
 * yet are parked in pendingAction for onResumeFragments to retry. Settings screens open straight
 * away when the auth state allows, or else after AuthFlow returns a request id to
 * onAuthResultReceived. Dialog outcomes arrive by dialog type through onResultReceived,
 * onResultCancelled and onIndexSelected. onDestroy arms a refresh alarm and the next onStart
 * cancels it, so it fires only while no main screen is started.
 */
package com.zennezo.ui

import app.inappmessage.InAppMessagePreferences
import com.qualalia.view.R
import app.account.AccountProfile
import app.account.AuthFlow
import app.account.ComponentHost
import app.account.UserState
import app.consent.util.IntentActions
import app.adapter2.OptionsListAdapter
import app.notification.NotificationAlarms
import android.app.AlarmManager
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.e_2
import androidx.loader.app.LoaderManager
import androidx.preference.PreferenceManager
import app.consent.ConsentDataHelper
import app.breastfeeding.BreastfeedingActionReceiver
import app.build.FeatureFlags
import app.consent3.ListenerManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.consent.a_2
import com.zennezo.content.commands.ChangeHealingModeCommand
import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.FeedingCallback
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.ObserverRegistry
import com.zennezo.utils.SharedStore
import app.community.GradientColorParser
import app.dialog2.BaseDialogFragment
import app.dialog2.IndexSelectionListener
import app.dialog2.ProgressDialogFragment
import app.dialog2.ResultCallback
import app.helpers.AppHelpers
import impression.ElementImpressionTracker
import app.deeplink.DeepLinkHandler
import app.loaders2.AccountSyncLoader
import app.feed.model.AccountSettings
import app.community2.DelayedRefreshObserver
import navigation.NavigationState
import navigation.NavigationStateFactory
import app.tasks.IntelligentReviewPrompt
import app.tasks.LmpPrompt
import app.tasks.NotificationsPrompt
import app.tasks.Prompt
import app.tasks.HealingModePrompt
import app.tasks.YddemPrompt
import app.account.AuthCallback
import app.sync2.MemoryRecordsMerged
import app.tracking4.ContentItem
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import app.view.insets.setupEdgeToEdge
import com.zennezo.utils.prompts.ExactAlarmPrompt
import android.app.PendingIntent
import android.content.Context
import app.feed.ui.SnackbarDismissCallback
import app.feeding.tooltip.ClickHandler
import app.feeding.tooltip.LazyServiceFactory
import java.util.Locale
import java.util.Objects

class MainActivity : NavigationBaseActivity(), ResultCallback,
    IndexSelectionListener, DateSelectionHandler, MessageListener, AuthCallback {
    /**
     * Set only by refreshMode in this class, and replaced only when a newly built state is not
     * equal to it; hasMenu on it decides which requested pages may open.
     */
    @JvmField
    var navigationState: NavigationState? = null

    /**
     * Wall-clock time of the last day check; onResumeFragments treats a value that
     * DateUtils.isToday rejects as a new day and rebuilds the navigation.
     */
    @JvmField
    var lastDateCheckMillis: Long = 0

    /**
     * Built in onCreate with the alarm and refresh actions, and used each onResumeFragments to
     * register connectivityReceiver.
     */
    @JvmField
    var receiverFilter: IntentFilter? = null

    /**
     * Carries the delayed messages: updateHeaderVisibility posts message 3 and the exact alarm
     * check posts message 9, and onResumeFragments clears the listed messages before posting new
     * ones.
     */
    @JvmField
    var handler: MainActivityHandler? = null

    /**
     * Set when an account change arrives while fragment state is saved, so onResumeFragments runs
     * the refreshMode that could not run then.
     */
    @JvmField
    var refreshPending = false

    /**
     * Created in onCreate; getPrompt indexes used here are 1, 6, 9 and 10, and its primary array
     * holds the tasks onStart prepares.
     */
    @JvmField
    var serviceLocator: MiscHelpers? = null

    @JvmField
    var initialized = true

    /**
     * Page waiting to be opened, held in colorCount; onNewIntent and a failed handleOpenPage set
     * it, and onResumeFragments clears it once the navigation state has that page.
     */
    @JvmField
    var pendingAction: GradientColorParser? = null

    /**
     * Hidden or shown by updateHeaderVisibility and given its click listener in onCreate.
     */
    @JvmField
    var overlayView: View? = null

    /**
     * Root group found in onCreate; it parents the local mode snackbar and is handed to the
     * consent manager.
     */
    @JvmField
    var snackbarContainer: ViewGroup? = null

    /**
     * Kept so updateHeaderVisibility can dismiss the snackbar when the prompt no longer applies.
     */
    @JvmField
    var snackbar: CustomSnackbar? = null

    /**
     * Dismissed in onStop when set.
     */
    @JvmField
    var bottomBar: CustomSnackbar? = null

    /**
     * Built by initConsent only in CHILD or PREGNANCY mode; dismissConsent forwards to it when
     * page 4 opens.
     */
    @JvmField
    var consentManager: a_2? = null

    /**
     * Built and bound in onCreate; its authFlow serves every settings request, and onDestroy tears
     * it down once.
     */
    @JvmField
    var profileController: FilterMenuController? = null

    @JvmField
    var pageIndex = 0

    /**
     * Decides in onResumeFragments whether the exact alarm prompt is due, and is reset when exact
     * alarms need no prompt.
     */
    @JvmField
    var promptHelper: ExactAlarmPrompt? = null

    /**
     * Its requestCounter gates the banner: 1 lets showOneTrustBanner show it at once, and -1 makes
     * onCreate skip registering the state listener.
     */
    @JvmField
    var oneTrustHolder: ListenerManager? = null

    /**
     * The consent SDK shown as a banner, and the registry its banner listener is in; both are set
     * together the first time the banner is shown.
     */
    @JvmField
    var bannerClient: Any? = null

    @JvmField
    var bannerListeners: ObserverRegistry? = null

    /**
     * Written to the saved state under CONSENT_UI_SHOWN_KEY.
     */
    @JvmField
    var consentUiShown = false

    /**
     * Set when showOneTrustBanner is called before the counter reaches 1.
     */
    @JvmField
    var bannerDeferred = false

    /**
     * Dismissed and cleared in onPause and when onMessage gets tag 0.
     */
    @JvmField
    var popupWindow: AnchoredPopupWindow? = null

    @JvmField
    var refreshTask: ActivityMessageHandler? = null

    @JvmField
    var consentCallbacks: ElementImpressionTracker? = null

    /**
     * Current main page; page 1 drives the personalised title, page 6 adds a selection to
     * searches, and a non-zero value is saved with the instance state.
     */
    @JvmField
    var activeMode = 0

    @JvmField
    var inAppMessagePrefs: InAppMessagePreferences? = null

    /**
     * Registered with the holder's listeners in onCreate unless the counter is -1, and
     * unregistered in onDestroy.
     */
    @JvmField
    val oneTrustStateListener = MainActivityFlagListener(this)

    /**
     * Joins the SDK's banner listener registry on the first banner shown, and leaves it in
     * onDestroy.
     */
    @JvmField
    val bannerListener = MainActivityRef(this)

    /**
     * Callbacks for loader 3, which onCreate restarts on every creation.
     */
    @JvmField
    val syncLoaderCallbacks = InAppMessageLoaderCallbacks(this)

    /**
     * Registered with receiverFilter in onResumeFragments and unregistered in onPause.
     */
    @JvmField
    val connectivityReceiver = BreastfeedingActionReceiver(this, 5)

    /**
     * Callbacks for loader 0, restarted in onStart only on the first session start.
     */
    @JvmField
    val prefsLoaderCallbacks = MainLoaderCallbacks(this, 0)

    /**
     * Callbacks for loader 4, initialised on every onResumeFragments.
     */
    @JvmField
    val profileLoaderCallbacks = MainActivityLoaderCallbacks(this)

    /**
     * Passed to FilterMenuController in onCreate.
     */
    @JvmField
    val feedRefreshCallback = e_2(this, 19)

    /**
     * A separate callbacks instance from syncLoaderCallbacks, passed to FilterMenuController in
     * onCreate.
     */
    @JvmField
    val stateCallback = InAppMessageLoaderCallbacks(this)

    /**
     * Callbacks reattached to loader 2 when onCreate finds it still running.
     */
    @JvmField
    val loaderCallbacks = MainLoaderCallbacks(this, 1)

    /**
     * Shows the banner only when the holder exists and its counter is exactly 1; any other case
     * records bannerDeferred and shows nothing.
     */
    fun showOneTrustBanner() {
        val holder = oneTrustHolder
        if (holder != null && holder.requestCounter.get() == 1) {
            // The client and listener are cached on the first show only, so later calls skip
            // re-registering and onDestroy has one registration to undo.
            if (bannerClient == null) {
                val consentClient = holder.consentClient
                val registry = consentClient.settings.bannerListeners
                bannerClient = consentClient.oneTrustClient
                bannerListeners = registry
                registry.register(bannerListener)
            }
            (bannerClient as OTPublishersHeadlessSDK).showBannerUI(this)
            return
        }
        bannerDeferred = true
    }

    /**
     * Builds the local mode snackbar from the custom layout, with no time limit, routes its three
     * buttons to onLocalModeSnackbarClick and stores it in snackbar.
     */
    fun showConsentSnackbar() {
        val sb = CustomSnackbar.make(
            snackbarContainer!!,
            2131624841,
            BaseTransientBottomBar.LENGTH_INDEFINITE
        )
        // Dismissing the snackbar (other than by a newer one) turns the local mode prompt off.
        sb.addCallback(SnackbarDismissCallback())
        // Drops the default snackbar background.
        sb.view.background = null
        val view = sb.view
        val title = view.findViewById<TextView>(android.R.id.text1)
        val description = view.findViewById<TextView>(android.R.id.text2)
        val icon = view.findViewById<ImageView>(android.R.id.icon)
        val close = view.findViewById<View>(2131427812)
        val ok = view.findViewById<Button>(android.R.id.button1)
        val settings = view.findViewById<Button>(android.R.id.button2)
        title.setText(2132018495)
        description.setText(2132018494)
        ok.setText(2132018493)
        settings.setText(2132018492)
        icon.setImageResource(2131231575)
        val listener = View.OnClickListener { v -> onLocalModeSnackbarClick(sb, v) }
        ok.setOnClickListener(listener)
        settings.setOnClickListener(listener)
        close.setOnClickListener(listener)
        // A second callback, added after the views are filled in, observes the same snackbar.
        @Suppress("UNCHECKED_CAST")
        sb.addCallback(MainSnackbarCallback(this, 1) as BaseTransientBottomBar.BaseCallback<CustomSnackbar>)
        // Stored before show so updateHeaderVisibility can find and dismiss it while it is queued.
        snackbar = sb
        sb.show()
    }

    /**
     * The local mode snackbar's buttons: button1 signs in, button2 creates an account, and the
     * close view turns the prompt off. Every button dismisses the snackbar.
     */
    fun onLocalModeSnackbarClick(snackbar: CustomSnackbar, view: View) {
        when (view.id) {
            android.R.id.button1 -> startActivity(Intent(this, LoginActivity::class.java))
            // Request id 0 matches none of the settings ids in onAuthResultReceived, so finishing
            // this flow opens no settings screen.
            android.R.id.button2 -> profileController!!.authFlow.requestAuth(0, 0, null)
            else -> PreferenceManager.getDefaultSharedPreferences(applicationContext).edit {
                putBoolean("lmp_prompt_enabled", false)
            }
        }
        snackbar.dismiss()
    }

    /**
     * Builds the consent manager and then runs consumer; in any mode other than CHILD or PREGNANCY
     * it returns at once, and consumer never runs.
     */
    fun initConsent(consumer: Runnable) {
        val profile = accountProfile
        val state = profile.getMode()
        if (state != UserState.CHILD && state != UserState.PREGNANCY) {
            return
        }
        val babyName = profile.getString("FirstName", null)
        val tracker = this.tracker
        // requireNonNull throws when prompt 1 is missing, so consent setup never goes ahead
        // without the review prompt.
        val provider = serviceLocator!!.getPrompt(1) as IntelligentReviewPrompt?
        Objects.requireNonNull(provider)
        consentManager = a_2(
            state,
            tracker,
            provider,
            snackbarContainer,
            babyName,
            com.google.firebase.crashlytics.internal.concurrency.b_2(this, 8),
            fragmentState,
            consentCallbacks
        )
        consumer.run()
    }

    /**
     * Does nothing before initConsent has built a manager.
     */
    fun dismissConsent() {
        val manager = consentManager
        manager?.o()
    }

    /**
     * Marks the due date prompt as handled and stores the current due date under its last-shown
     * key; apply writes the preferences asynchronously.
     */
    fun saveDueDateReminderShown() {
        val helper = serviceLocator!!.getPrompt(9) as YddemPrompt
        helper.ignore()
        val editor = helper.prefs.edit()
        editor.putLong(
            YddemPrompt.KEY_LAST_SHOWN_DUE_DATE,
            (helper.profileProvider.invoke() as AccountProfile).getDueDate()
        )
        editor.apply()
    }

    /**
     * A greeting with her name is used only when an account exists, its Gender data is "f" and
     * FirstName is non-empty; for example a set name with Gender "m" gets the default text.
     */
    fun getHeaderText(profile: AccountProfile): CharSequence {
        var greeting: String? = null
        if (profile.hasAccount()) {
            val name = profile.getString("FirstName", null)
            val gender = profile.userDataStore.getUserData(profile.account, "Gender")
            if (TextUtils.equals(gender, "f") && !TextUtils.isEmpty(name)) {
                greeting = getString(2132018737, name)
            }
        }
        return if (!TextUtils.isEmpty(greeting)) greeting!! else getText(2132018736)
    }

    /**
     * Does nothing until onCreate has set serviceLocator and handler and prompt 6 exists;
     * otherwise it sets the overlay and then either schedules the snackbar or dismisses it.
     */
    fun updateHeaderVisibility(profile: AccountProfile) {
        val helpers = serviceLocator
        if (helpers != null && handler != null) {
            val prompt = helpers.getPrompt(6) as LmpPrompt?
            if (prompt != null) {
                val overlay = profile.hasAccount() && profile.hasAuthToken()
                val view = overlayView
                if (view != null) {
                    // The overlay is hidden once she has an account with an auth token, as the prompt's shouldShow says.
                    view.visibility = if (overlay) View.GONE else View.VISIBLE
                }
                // Removing the pending message first means repeated calls leave at most one
                // scheduled message 3.
                handler!!.removeMessages(3)
                if (!overlay && prompt.prefs.getBoolean("lmp_prompt_enabled", true)) {
                    // Returns here so a snackbar already on screen stays; the dismissal below runs
                    // only when the overlay is hidden or the prompt is turned off.
                    handler!!.sendEmptyMessageDelayed(3, 1700L)
                    return
                }
                val bar = snackbar
                if (bar != null && bar.isShownOrQueued) {
                    bar.dismiss()
                }
            }
        }
    }

    /**
     * Rebuilds the navigation for the current account and acts only on a change; an active page
     * the new state lacks falls back to the state's version.
     */
    fun refreshMode() {
        val mode = NavigationStateFactory.create(this, account)
        if (!mode.equals(navigationState)) {
            navigationState = mode
            if (!mode.hasMenu(activeMode)) {
                activeMode = navigationState!!.version
            }
            // The bottom navigation reloads its menu and three badges, the active page is
            // reselected, and invalidating the options menu makes onPrepareOptionsMenu rerun with
            // the new profile.
            val bn = navigationHolder!!.b as MainBottomNavController
            bn.refreshMenu()
            bn.updateBadge(2131428782, bn.firstListener)
            bn.updateBadge(2131428784, bn.secondListener)
            bn.updateBadge(2131428781, bn.thirdListener)
            handleOpenPage(activeMode)
            supportInvalidateOptionsMenu()
        }
    }

    /**
     * Refreshes the bottom navigation account, the title controller, the header and, on page 1,
     * the title; unlike onAccountValidated it does not rebuild the navigation state.
     */
    override fun onAccountReady(profile: AccountProfile) {
        val nh = navigationHolder
        if (nh != null) {
            val bn = nh.b as MainBottomNavController
            bn.refreshMenu()
            bn.config.setAccount(bn.activityRef.account)
        }
        profileController?.bindState(profile)
        updateHeaderVisibility(profile)
        if (activeMode == 1) {
            // Update title
            val title = getHeaderText(profile)
            // The action bar is touched only when the text changed, so an identical greeting
            // causes no redraw.
            if (!TextUtils.equals(currentTitle, title)) {
                currentTitle = title
                supportActionBar.let {
                    it!!.setDisplayShowTitleEnabled(true)
                    it.title = currentTitle
                }
            }
        }
    }

    /**
     * defaultSettings is not read; the navigation rebuild waits for onResumeFragments when the
     * fragment manager has already saved its state.
     */
    override fun onAccountValidated(
        profile: AccountProfile,
        defaultSettings: AccountSettings
    ) {
        val nh = navigationHolder
        if (nh != null) {
            val fm = supportFragmentManager
            // refreshMode reselects pages, which must not happen after state is saved, so the work
            // is deferred through refreshPending instead.
            if (fm != null && !fm.isStateSaved) {
                refreshMode()
            } else {
                refreshPending = true
            }
            val bn = nh.b as MainBottomNavController
            bn.refreshMenu()
            bn.config.setAccount(bn.activityRef.account)
        }
        updateHeaderVisibility(profile)
        if (activeMode == 1) {
            // Update title
            val title = getHeaderText(profile)
            if (!TextUtils.equals(currentTitle, title)) {
                currentTitle = title
                supportActionBar.let {
                    it!!.setDisplayShowTitleEnabled(true)
                    it.title = currentTitle
                }
            }
        }
    }

    override fun onAuthError(errorCode: Int) {
        // A settings request that did not complete opens nothing.
    }

    /**
     * Same deferral as onAccountValidated, but the header and title are left as they are.
     */
    override fun onRetryScheduled(tag: Long, transient: Boolean) {
        val nh = navigationHolder
        if (nh != null) {
            val fm = supportFragmentManager
            if (fm != null && !fm.isStateSaved) {
                refreshMode()
            } else {
                refreshPending = true
            }
            val bn = nh.b as MainBottomNavController
            bn.refreshMenu()
        }
    }

    /**
     * Tracks a tap on a settings entry as a native link click; the placement goes in as the
     * internal tactic.
     */
    fun trackSettingsClick(item: ContentItem, elementContent: String?, target: String, placement: String?) {
        val map = TrackingManager.buildSimpleLinkClickParams(
            null, elementContent, "links.example/$target", "native", "button"
        )
        map["Link_click_subtype"] = "link_click_simple"
        val contextParams = HashMap<String, String?>(2)
        TrackingHelper.putIfNotEmpty("internal_tactic", placement, contextParams)
        tracker.sendSnowplowEvent("snowplow_link_click", map, contextParams)
    }

    /**
     * DeepLinkHandler builds the view intent from url; when it yields no intent nothing is
     * started.
     */
    fun openWebLink(url: String?) {
        val handler = DeepLinkHandler()
        handler.setUrl(url)
        handler.setProviderData(this)
        val intent = handler.buildViewIntent(this)
        if (intent != null) {
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate sets up the content, or
        // requestFeature throws.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)
        // Without an account the rest of setup is skipped, leaving the fields below null;
        // onRestart later finishes such an activity.
        if (account == null) {
            return
        }
        val group = findViewById<ViewGroup>(2131427954)
        snackbarContainer = group
        setupEdgeToEdge(group)
        overlayView = findViewById(2131428601)
        overlayView!!.setOnClickListener(MainClickListener(this, 0))

        handler = MainActivityHandler(this)
        receiverFilter = IntentFilter(IntentActions.ACTION_ALARM).apply {
            addAction(IntentActions.ACTION_REFRESH)
        }
        // Taking the time now keeps the first onResumeFragments from counting as a new day.
        lastDateCheckMillis = System.currentTimeMillis()
        serviceLocator = AppHelpers.createAccountProviders(this)
        promptHelper = ExactAlarmPrompt(this)

        // The controller owns the custom title view, its options adapter and the AuthFlow; it is
        // bound to the profile before it is stored in profileController.
        val controller = FilterMenuController(this, feedRefreshCallback, stateCallback)
        val actionBar = supportActionBar
        actionBar!!.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        val context = actionBar.themedContext
        controller.modeLabel = context.getString(2132017380)
        controller.defaultLabel = context.getString(2132017382)
        val customView = LayoutInflater.from(context).inflate(
            2131623964, null, false
        )
        // A width of -1 is MATCH_PARENT, so the custom title view spans the action bar.
        actionBar.setCustomView(customView, ActionBar.LayoutParams(-1))
        controller.titleView = customView.findViewById(2131427795)
        controller.adapter = OptionsListAdapter(this, controller.dispatchingCallback)
        controller.titleView!!.setOnClickListener(ClickHandler(controller, 27))
        val componentHost = ComponentHost(this, 1001)
        val authFlow = AuthFlow(componentHost)
        controller.authFlow = authFlow
        // The activity takes the flow's results: account changes and the settings requests.
        authFlow.callback = this
        authFlow.feature = null
        authFlow.register()
        controller.contentObserver = DelayedRefreshObserver(controller)
        // notifyForDescendants is false, so only changes to exactly this URI reach the observer;
        // onDestroy unregisters it.
        contentResolver.registerContentObserver(MemoryRecordsMerged.CONTENT_URI, false, controller.contentObserver)
        controller.bindState(accountProfile)
        profileController = controller

        // Resume a sync loader left running by a previous instance.
        val lm = LoaderManager.getInstance(this)
        // initLoader on an existing id reuses that loader and reattaches loaderCallbacks, after
        // the handler has been given its options and item limit.
        val loader = lm.getLoader<Any>(2)
        if (loader != null) {
            val syncLoader = loader as AccountSyncLoader
            handler!!.sendHealthModeMessage(
                syncLoader.syncOptions,
                syncLoader.maxItems
            )
            lm.initLoader(2, null, loaderCallbacks)
        }
        // Opens activeMode, which on a fresh instance is still 0.
        handleOpenPage(activeMode)
        refreshTask = ActivityMessageHandler(this, 0)
        updateHeaderVisibility(accountProfile)
        // Consent setup runs only while a_2.k is non-zero.
        if (a_2.k != 0) {
            initConsent(ConsentStateUpdater(this, 0))
        }

        val callbacks = MainActivityLoaderCallbacks(this)
        val binding = ConsentDataHelper(this, 9)
        binding.callbacks = callbacks.get()
        // The binding follows this activity's lifecycle through the observer added here.
        lifecycle.addObserver(binding.observer as LifecycleBinding)

        if (oneTrustHolder!!.requestCounter.get() != -1) {
            val holder = oneTrustHolder!!
            holder.listeners.register(oneTrustStateListener)
            // The counter already holds 1, so the listener is called at once with true instead of
            // waiting for a later change.
            if (holder.requestCounter.get() == 1) {
                oneTrustStateListener.onChanged(true)
            }
        }

        savedInstanceState?.getBoolean(SHOW_TOOLTIP_EXTRA)

        // Restarting discards any earlier result of loader 3 and loads afresh on every creation.
        NavigationUtils.restartLoader(
            LoaderManager.getInstance(this),
            3,
            syncLoaderCallbacks
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        val controller = profileController
        // isInPauseState guards the teardown so it runs once, even if onDestroy is reached again.
        if (controller != null && !controller.isInPauseState) {
            controller.isInPauseState = true
            controller.authFlow.release()
            controller.activity.contentResolver.unregisterContentObserver(controller.contentObserver)
            val observer = controller.contentObserver
            // Removing the posted runnable stops a delayed refresh from running after the activity
            // is gone.
            observer.handler.removeCallbacks(observer.pendingRunnable)
            controller.dismissPopup(true)
            // Clearing the callback drops the flow's reference to this activity.
            controller.authFlow.callback = null
        }

        val intent = Intent(IntentActions.ACTION_ALARM)
        intent.setPackage(packageName)
        // The alarm fires 600 seconds after the screen is destroyed; onStart cancels it by an
        // intent with the same action, package and request code, which PendingIntent matching
        // needs.
        scheduleRefreshAlarm(this, intent, 600)
        handler?.release()
        // The banner registry is left and the cached client dropped, so a later showOneTrustBanner
        // registers afresh.
        val bannerRegistry = bannerListeners
        if (bannerRegistry != null) {
            bannerRegistry.unregister(bannerListener)
            bannerListeners = null
            bannerClient = null
        }
        oneTrustHolder?.apply {
            listeners.unregister(oneTrustStateListener)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (account == null) {
            return
        }
        // setIntent makes getIntent return the new intent, whose page extra is then removed so a
        // later read of the intent cannot open the page again.
        setIntent(intent)
        // forRestrictions is true, so any parsed page is accepted here. The check against navigationState
        // happens later in onResumeFragments.
        val mode = parseOpenPage(getIntent().extras, true)
        getIntent().removeExtra(OPEN_PAGE_EXTRA)
        // Page 0 means no page was requested, and it never overwrites a pending page.
        if (mode != 0) {
            pendingAction = GradientColorParser(mode)
        }
    }

    override fun onPause() {
        super.onPause()
        connectivityReceiver.let {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example when onResumeFragments never ran.
                unregisterReceiver(it)
            } catch (ignored: IllegalArgumentException) {
                // Was not registered
            }
        }
        popupWindow?.apply {
            dismiss()
            popupWindow = null
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        var result = super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(2131429639)
        if (item != null) {
            val profile = accountProfile
            // Long.MIN_VALUE is taken as no due date; otherwise the item shows once the baby is
            // born or while the due date is ahead, so a due date yesterday with no birth hides it.
            val dueDate = profile.getDueDate()
            val showMenu = dueDate != Long.MIN_VALUE &&
                    ((profile.isBabyBorn() || dueDate > System.currentTimeMillis()))
            item.isVisible = showMenu
            // The result is true when the base class or a visible item says the menu should show.
            result = result or showMenu
        }
        return result
    }

    override fun onRestart() {
        super.onRestart()
        if (account == null) {
            // The account can vanish while stopped; the activity finishes instead of running on
            // without one.
            finish()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // A new day also forces refreshMode, and lastDateCheckMillis restarts the check from now.
        val newDay = !DateUtils.isToday(lastDateCheckMillis)
        if (refreshPending || newDay) {
            refreshPending = false
            lastDateCheckMillis = System.currentTimeMillis()
            refreshMode()
            // On a new day the home shows the week she is in that day.
            if (newDay) (currentFragment as? PregnancySummaryFragment)?.showCurrentWeek()
        }
        // Registered on every resume and removed in onPause; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        ContextCompat.registerReceiver(
            this,
            connectivityReceiver,
            receiverFilter!!,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Clear out any pending timed actions.
        handler!!.apply {
            removeMessages(1)
            removeMessages(2)
            removeMessages(3)
            removeMessages(4)
            removeMessages(5)
            removeMessages(6)
            removeMessages(7)
            removeMessages(8)
            removeMessages(9)
            removeMessages(10)
            removeMessages(11)
            removeMessages(12)
            removeMessages(14)
            pending.clear()
        }
        // After the queue is emptied, the handler's own pending list and state are reset before
        // new messages are posted below.
        handler!!.reset()

        // Prompt the user to grant exact alarm permission if needed
        val alarmManager =
            getSystemService(ALARM_SERVICE) as AlarmManager
        // The prompt is scheduled, 1.7 seconds after resume through message 9, only where exact
        // alarms are supported but not allowed, and only if the helper says it is due.
        if (FeatureFlags.exactAlarmsSupported && !alarmManager.canScheduleExactAlarms()) {
            if (promptHelper!!.isNeedToShow()) {
                handler!!.sendEmptyMessageDelayed(9, 1700L)
            }
        } else {
            // Clear the date the prompt was last shown; the key is removed only when a date is
            // stored, which avoids a needless write.
            promptHelper!!.reset()
        }

        // initLoader reuses loader 4 when it exists, so each resume reattaches rather than
        // reloads.
        LoaderManager.getInstance(this).initLoader(
            4,
            null,
            profileLoaderCallbacks
        )

        // Handle pending actions.
        val pending = pendingAction
        // A page the navigation state lacks stays pending for a later resume.
        if (pending != null && navigationState!!.hasMenu(pending.colorCount)) {
            handleOpenPage(pending.colorCount)
            pendingAction = null
        }
    }

    /**
     * Reads the page from OPEN_PAGE_EXTRA; null extras, an empty value or an
     * IllegalArgumentException while parsing all give 0.
     */
    fun parseOpenPage(extras: Bundle?, forRestrictions: Boolean): Int {
        if (extras == null) {
            return 0
        }
        val data = extras.getString(OPEN_PAGE_EXTRA)
        if (!TextUtils.isEmpty(data)) {
            try {
                val page = com.lansano.otpublishers.headless.Internal.Helper.b_2.F(data)
                // Page 7 is accepted even when the current menu lacks it, which is the page
                // onResultCancelled requests through startOnPage.
                if (forRestrictions ||
                    page == 7 ||
                    navigationState!!.hasMenu(page)
                ) {
                    return page
                }
            } catch (ignored: IllegalArgumentException) {
                // Invalid argument
            }
        }
        return 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Page 0 is not saved, and the value is stored under the same key that startOnPage writes
        // and parseOpenPage reads.
        if (activeMode != 0) {
            outState.putString(
                OPEN_PAGE_EXTRA,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.B(activeMode)
            )
        }
        outState.putBoolean(CONSENT_UI_SHOWN_KEY, consentUiShown)
    }

    override fun onStart() {
        super.onStart()
        // Cancels the alarm scheduleRefreshAlarm set in onDestroy; the intent and
        // REFRESH_ALARM_REQUEST_CODE must match it for the cancel to find it.
        NotificationAlarms.cancelAlarm(
            this,
            Intent(IntentActions.ACTION_ALARM).setPackage(packageName),
            REFRESH_ALARM_REQUEST_CODE
        )
        val store = SharedStore.SHARED_STORE
        val fired = store.getValue(FIRST_SESSION_SYNC_FIRED_KEY) as Boolean?
        if (true != fired) {
            store.putValue(true, FIRST_SESSION_SYNC_FIRED_KEY)
            LoaderManager.getInstance(this).restartLoader(
                0, null, prefsLoaderCallbacks
            )
        }
        val prompts = serviceLocator!!.primary as Array<app.tasks.Task2>
        // Exactly the first 13 tasks are prepared, so the array must hold at least 13 entries or
        // the loop throws.
        for (i in 0 until 13) {
            prompts[i].prepare()
        }
    }

    override fun onStop() {
        super.onStop()
        bottomBar?.dismiss()
    }

    override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onResultReceived(requestCode, resultCode, data)
        // On RESULT_OK the search prompt's data is expected non-null; its text and method go to
        // SearchActivity, with selection 2 added when page 6 is active.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Start the search
            val searchIntent = Intent(this, SearchActivity::class.java)
            searchIntent.putExtra(
                SearchActivity.QUERY_TEXT,
                data!!.getStringExtra(SearchPromptActivity.TEXT_KEY)
            )
            searchIntent.putExtra(
                SearchActivity.SEARCH_METHOD_EXTRA,
                data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY)
            )
            if (activeMode == 6) {
                searchIntent.putExtra(SearchActivity.SELECTION, 2)
            }
            startActivity(searchIntent)
        }
    }

    /**
     * Opens the main activity on the requested page.
     *
     * @param page The Main screen page being requested.
     */
    fun handleOpenPage(page: Int) {
        // When the item cannot be selected yet, the page is parked for onResumeFragments to retry.
        if (!selectNavigationItem(page)) {
            pendingAction = GradientColorParser(page)
        }
        // Page 4 dismisses the consent manager whether or not the selection succeeded.
        if (page == 4) {
            dismissConsent()
        }
    }

    /**
     * Each id is the one a request method passes to requestAuth, and the placement comes back in
     * args; id 0 from the local mode snackbar and other ids do nothing.
     */
    override fun onAuthResultReceived(requestId: Int, args: Bundle?) {
        val placement = args?.getString(PLACEMENT_EXTRA)
        when (requestId) {
            49375 -> {
                openProfileSettings(placement)
            }

            49376 -> {
                openAccountSettings(placement)
            }

            49377 -> {
                openNotificationSettings(placement)
            }

            49378 -> {
                openPrivacySettings(placement)
            }

            else -> {}
        }
    }

    /**
     * Opens the Account Settings
     */
    fun openAccountSettings(placement: String?) {
        // Tracking needs a displayable fragment state, but the settings screen opens either way.
        val item = fragmentState
        if (item.isDisplayable()) {
            trackSettingsClick(item, getString(2132017182), "account-settings", placement)
        }
        startActivity(Intent(this, SettingsActivity::class.java).apply {
            // Type 0: the account settings page.
            putExtra(SettingsActivity.TYPE_KEY, 0)
        })
    }

    /**
     * Opens the Profile Settings
     */
    fun openProfileSettings(placement: String?) {
        val item = fragmentState
        if (item.isDisplayable()) {
            trackSettingsClick(item, getString(2132017378), "profile-settings", placement)
        }
        startActivity(Intent(this, SettingsActivity::class.java).apply {
            // The placement travels into the settings fragment's arguments as well as the tracking
            // event.
            putExtras(SettingsActivity.buildFragmentArgs(placement))
        })
    }

    /**
     * Opens the Privacy Settings
     */
    fun openPrivacySettings(placement: String?) {
        val item = fragmentState
        if (item.isDisplayable()) {
            trackSettingsClick(item, null, "privacy-settings", placement)
        }
        // Opens a separate activity; the placement is used only for tracking.
        startActivity(Intent(this, SettingsPersonalizeExperienceActivity::class.java))
    }

    /**
     * Opens the Notification Settings
     */
    fun openNotificationSettings(placement: String?) {
        val item = fragmentState
        if (item.isDisplayable()) {
            trackSettingsClick(item, null, "notification-settings", placement)
        }
        startActivity(Intent(this, SettingsActivity::class.java).apply {
            putExtras(SettingsActivity.buildArgsWithTwoStrings("m", placement))
        })
    }

    /**
     * Opens the Account Settings right away when the auth flag is set, otherwise once the
     * request completes in [onAuthResultReceived].
     */
    fun requestAccountSettings(placement: String?) {
        // shouldSync(1) lets the screen open at once; otherwise the placement goes into a
        // one-entry bundle that AuthFlow hands back with id 49376.
        val authFlow = profileController!!.authFlow
        if (authFlow.getAuthState().shouldSync(1)) {
            openAccountSettings(placement)
            return
        }
        val bundle = Bundle(1)
        bundle.putString(PLACEMENT_EXTRA, placement)
        authFlow.requestAuth(49376, 0, bundle)
    }

    /**
     * Opens the Profile Settings right away when the auth flag is set, otherwise once the
     * request completes in [onAuthResultReceived].
     */
    fun requestProfileSettings(placement: String?) {
        val authFlow = profileController!!.authFlow
        // Same pattern as requestAccountSettings, returning with id 49375.
        if (authFlow.getAuthState().shouldSync(1)) {
            openProfileSettings(placement)
            return
        }
        val bundle = Bundle(1)
        bundle.putString(PLACEMENT_EXTRA, placement)
        authFlow.requestAuth(49375, 0, bundle)
    }

    /**
     * Opens the Notification Settings right away when the auth flag is set, otherwise once the
     * request completes in [onAuthResultReceived].
     */
    fun requestNotificationSettings(placement: String?) {
        val authFlow = profileController!!.authFlow
        // Same pattern as requestAccountSettings, returning with id 49377.
        if (authFlow.getAuthState().shouldSync(1)) {
            openNotificationSettings(placement)
            return
        }
        val bundle = Bundle(1)
        bundle.putString(PLACEMENT_EXTRA, placement)
        authFlow.requestAuth(49377, 0, bundle)
    }

    override fun onResultReceived(id: Int, args: Bundle?) {
        when (id) {
            // Ids are dialog types: 44 opens the exact alarm permission screen for this package,
            // 45 the app notification settings, 27 and 28 close a prompt and request notification
            // settings, and 29 turns healing mode off.
            44 -> {
                if (FeatureFlags.exactAlarmsSupported) {
                    val intent = Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:$packageName")
                    )
                    // resolveActivity guards startActivity, so a device without the screen opens
                    // nothing instead of throwing.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
            }

            45 -> {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
                val item = fragmentState
                if (item.isDisplayable()) {
                    val state = accountProfile.getMode()
                    val tracker = this.tracker
                    val buttonName = getString(2132018805)
                    val tacticSuffix: String
                    val section: String
                    // Mode ordinals 4, 5 and 6 pick the tactic suffix and section; ordinal 6 gives
                    // tactic push_notification_upsell_parenting with section baby, and any other
                    // mode leaves both empty.
                    when (state.ordinal) {
                        4 -> {
                            tacticSuffix = "ttc"
                            section = tacticSuffix
                        }

                        5 -> {
                            tacticSuffix = "preg"
                            section = tacticSuffix
                        }

                        6 -> {
                            tacticSuffix = "parenting"
                            section = "baby"
                        }

                        else -> {
                            tacticSuffix = ""
                            section = tacticSuffix
                        }
                    }
                    val map = TrackingManager.buildSimpleLinkClickParams(
                        null,
                        buttonName,
                        "links.example/push-opt-in",
                        "native",
                        "button"
                    )
                    val tactic = String.format(Locale.US, "push_notification_upsell_%1\$s", tacticSuffix)
                    // Null values are passed through putIfNotEmpty, leaving the decision on which
                    // keys are added to it.
                    val contextParams = HashMap<String, String?>(11)
                    TrackingHelper.putIfNotEmpty("internal_subsource", "initial_registration", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_tactic", tactic, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_section", section, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_page_type", "reg_flow", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_page_id", "initial_reg_push_opt_in_screen", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_form_id", null, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_form_page", null, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_content_stage_name", null, contextParams)
                    map.put("Link_click_subtype", "link_click_simple")
                    tracker.sendSnowplowEvent("snowplow_link_click", map, contextParams)
                    // Besides the link click, a named event marks the yes answer with the screen's
                    // description and subtitle.
                    tracker.dispatchEvent(
                        null,
                        "Soft_notification_permissions_yes",
                        tracker.buildScreenParams(item.getDescription(), item.getSubtitle())
                    )
                }
            }

            27 -> {
                saveDueDateReminderShown()
                // The prompt is settled before the request, and "prompt" becomes the placement
                // carried through the auth flow.
                requestNotificationSettings("prompt")
            }

            28 -> {
                (serviceLocator!!.getPrompt(10) as HealingModePrompt).ignore()
                requestNotificationSettings("prompt")
            }

            29 -> {
                val profile = accountProfile
                val account = profile.account
                if (account != null) {
                    val healingMode = profile.getHealingMode()
                    // Only an active healing mode is flipped off in memory; the command then sends
                    // false for the account with the healing tracking source and campaign.
                    if (healingMode != null && healingMode.healingActive) {
                        healingMode.healingActive = false
                    }
                    ChangeHealingModeCommand(account, healingMode, false, 4).apply {
                        trackingSource = "Healing"
                        trackingCampaign = "Healing_feed"
                    }.execute(this, null)
                }
            }
        }
    }

    /**
     * Cancelling dialog 27 or 28 settles the prompt without opening settings; 28 also reopens the
     * main screen on page 7.
     */
    override fun onResultCancelled(id: Int, args: Bundle?) {
        when (id) {
            27 -> saveDueDateReminderShown()
            28 -> {
                (serviceLocator!!.getPrompt(10) as HealingModePrompt).ignore()
                startOnPage(this, 7)
            }

            45 -> {
                val context = applicationContext
                val appContext = context.applicationContext
                val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
                // A fresh NotificationsPrompt is made only to reach its preferences, where the
                // upsell prompt is switched off.
                val editor = NotificationsPrompt(
                    appContext,
                    prefs,
                    LazyServiceFactory(appContext, 8)
                ).prefs.edit()
                editor.putBoolean("ntup_prompt_enabled", false)
                editor.apply()
                val item = fragmentState
                if (item.isDisplayable()) {
                    val state = accountProfile.getMode()
                    val tracker = this.tracker
                    val cancelButtonName = getString(2132018803)
                    val tacticSuffix: String
                    val section: String
                    // Same mode mapping as the accept case, but with the dismiss link and the no
                    // event.
                    when (state.ordinal) {
                        4 -> {
                            tacticSuffix = "ttc"
                            section = tacticSuffix
                        }

                        5 -> {
                            tacticSuffix = "preg"
                            section = tacticSuffix
                        }

                        6 -> {
                            tacticSuffix = "parenting"
                            section = "baby"
                        }

                        else -> {
                            tacticSuffix = ""
                            section = tacticSuffix
                        }
                    }
                    val tactic = String.format(Locale.US, "push_notification_upsell_%1\$s", tacticSuffix)
                    val map = TrackingManager.buildSimpleLinkClickParams(
                        null,
                        cancelButtonName,
                        "links.example/push-opt-in-dismiss",
                        "native",
                        "button"
                    )
                    val contextParams = HashMap<String, String?>(11)
                    TrackingHelper.putIfNotEmpty("internal_subsource", "initial_registration", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_tactic", tactic, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_section", section, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_page_type", "reg_flow", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_page_id", "initial_reg_push_opt_in_screen", contextParams)
                    TrackingHelper.putIfNotEmpty("internal_form_id", null, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_form_page", null, contextParams)
                    TrackingHelper.putIfNotEmpty("internal_content_stage_name", null, contextParams)
                    map.put("Link_click_subtype", "link_click_simple")
                    tracker.sendSnowplowEvent("snowplow_link_click", map, contextParams)
                    tracker.dispatchEvent(
                        null,
                        "Soft_notification_permissions_no",
                        tracker.buildScreenParams(item.getDescription(), item.getSubtitle())
                    )
                }
            }
        }
    }

    /**
     * Selecting an index of dialog 27 or 28 only settles that prompt, with no settings request.
     */
    override fun onIndexSelected(index: Int) {
        when (index) {
            27 -> saveDueDateReminderShown()
            28 -> (
                    serviceLocator!!.getPrompt(10) as HealingModePrompt).ignore()
        }
    }

    override fun onMessage(tag: Int, extras: Bundle?) {
        if (tag == 0) {
            popupWindow?.apply {
                dismiss()
                popupWindow = null
            }
        }
    }

    /**
     * Every key is prefixed with the class name, so they cannot clash with extras from other
     * classes.
     */
    companion object {
        @JvmField
        val GLOBAL_USER_INFO_KEY =
            MainActivity::class.java.name + ".global_user_info"

        @JvmField
        val BABY_MODE_DUE_DATE_TAG =
            MainActivity::class.java.name + ".baby_mode_your_due_date_tag"

        @JvmField
        val EXACT_ALARM_DIALOG_TAG =
            MainActivity::class.java.name + ".exact_alarm_dialog_tag"

        @JvmField
        val BABY_MODE_HARD_STOP_TAG =
            MainActivity::class.java.name + ".baby_mode_hard_stop_message_tag"

        @JvmField
        val DISABLE_HEALING_MODE_EXTRA =
            MainActivity::class.java.name + ".DISABLE_HEALING_MODE"

        @JvmField
        val TIMELY_UPDATES_NOTIFICATION_EXTRA =
            MainActivity::class.java.name + ".GET_TIMELY_UPDATES_ENABLE_NOTIFICATION"

        @JvmField
        val PRIVATE_SPACE_EXTRA =
            MainActivity::class.java.name + ".PRIVATE_SPACE"

        @JvmField
        val OPEN_PAGE_EXTRA =
            MainActivity::class.java.name + ".open_page"

        @JvmField
        val SHOW_TOOLTIP_EXTRA =
            MainActivity::class.java.name + ".SHOW_TOOLTIP"

        @JvmField
        val ACTIVE_CHILD_EXTRA =
            MainActivity::class.java.name + ".ACTIVE_CHILD"

        @JvmField
        val FALLBACK_MODE_EXTRA =
            MainActivity::class.java.name + ".FALLBACK_MODE"

        @JvmField
        val PLACEMENT_EXTRA =
            MainActivity::class.java.name + ".PLACEMENT"

        @JvmField
        val CONSENT_UI_SHOWN_KEY =
            MainActivity::class.java.name + ".CONSENT_UI_SHOWN"

        @JvmField
        val FIRST_SESSION_SYNC_FIRED_KEY =
            MainActivity::class.java.name + ".FIRST_SESSION_SYNC_FIRED"

        /**
         * Turns the upsell prompt off and then shows dialog type 45, whose buttons come back to
         * onResultReceived or onResultCancelled with id 45.
         */
        @JvmStatic
        fun showTimelyUpdatesDialog(activity: MainActivity, message: Int, image: Int) {
            val appContext = activity.applicationContext
            val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
            val editor = NotificationsPrompt(
                appContext,
                prefs,
                LazyServiceFactory(appContext, 8)
            ).prefs.edit()
            editor.putBoolean("ntup_prompt_enabled", false)
            editor.apply()
            val fm = ProgressDialogFragment()
            val args = Bundle()
            args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 45)
            val title = activity.getString(2132018804)
            args.putCharSequence(BaseDialogFragment.TITLE_KEY, title)
            args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, activity.getString(message))
            // Left and right use the same strings that the cancel and accept cases of dialog 45
            // send as button names.
            args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, activity.getString(2132018803))
            args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, activity.getString(2132018805))
            args.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, image)
            fm.arguments = args
            val fragmentManager = activity.supportFragmentManager
            // The tag check keeps a second copy from opening, though the preference above is
            // written either way.
            if (fragmentManager.findFragmentByTag(TIMELY_UPDATES_NOTIFICATION_EXTRA) == null) {
                fm.show(fragmentManager, TIMELY_UPDATES_NOTIFICATION_EXTRA)
            }
        }

        @JvmStatic
        fun trackNotificationClick(activity: MainActivity, link: String?) {
            val item = activity.fragmentState
            // Sends nothing unless the fragment state is displayable.
            if (item.isDisplayable()) {
                activity.tracker.trackLinkClickSimple(item, "button", null, link)
            }
        }

        /** The request code of the refresh alarm set when the main screen goes away. */
        const val REFRESH_ALARM_REQUEST_CODE = 0

        /**
         * Sets the refresh alarm [delaySeconds] from now; onStart cancels it again.
         */
        @JvmStatic
        fun scheduleRefreshAlarm(context: Context, intent: Intent, delaySeconds: Int) {
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new extras, and
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
            val operation = PendingIntent.getBroadcast(
                context, REFRESH_ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC uses wall-clock time and does not wake the device; 600 seconds becomes 600000
            // ms, and the Long multiply cannot overflow Int.
            alarmManager.set(
                AlarmManager.RTC, System.currentTimeMillis() + delaySeconds * 1000L, operation
            )
        }

        @JvmStatic
        fun startOnPage(context: BaseMenuActivity, page: Int) {
            val i = Intent(context, MainActivity::class.java)
            // The page goes under OPEN_PAGE_EXTRA, where parseOpenPage reads it back.
            i.putExtra(
                OPEN_PAGE_EXTRA,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.B(page)
            )
            context.startActivity(i)
        }
    }
}
