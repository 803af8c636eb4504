/*
 * Base fragment that ties a screen to its host's tracking, back-button and menu handling, and
 * forwards activity and permission results through two helpers. In onAttach it looks up the host
 * callbacks, and the parent ContentItem found there is the default source for most tracking values
 * that a subclass does not override. Screen tracking starts from onResume through
 * trackScreenIfVisible, which reports the screen, clears the per-view id delegates, resets the
 * cached source context and calls onScreenTracked. onPause stops tracking only when the menu is
 * hidden. The tracked flag, both id delegates and the pending request state of both result helpers
 * are saved in onSaveInstanceState and read back in onCreate.
 */
package com.zennezo.ui.fragment

import app.account.AccountHelper
import app.account.AccountProfile
import app.account.AccountUtil
import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.h0_2
import androidx.lifecycle.Lifecycle
import backbutton.BackButtonBinding
import app.build.FeatureFlags
import com.google.android.material.appbar.AppBarLayout
import com.zennezo.ui.BackButtonProvider
import com.zennezo.ui.MainActivity
import com.zennezo.ui.ResultForwarder
import com.zennezo.ui.TrackingBaseActivity
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.utils.ActivityResultForwardingHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.PermissionForwardingHelper
import app.view.insets.edgeToEdgeImpl
import app.view.insets.setupEdgeToEdge
import androidx.activity.result.ActivityResultCaller as ResultCaller
import lazyinit.LazyHolder
import app.tracking4.ContentItem
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackedScreen
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import app.tracking4.VisibilityCheck
import com.zennezo.tracking.TrackingManager2

/**
 * Subclasses supply their tracking names, label and menu items by overriding the open members; the
 * parent-backed defaults apply otherwise.
 */
abstract class BaseFragment : Fragment(), ContentItem, VisibilityCheck {

    /**
     * Set in onAttach; getTracker casts it to TrackingBaseActivity, so the host that provides it
     * must be one.
     */
    var trackingDelegate: TrackedScreen? = null
        private set
    var backButtonProvider: BackButtonProvider? = null
        private set
    /**
     * The enclosing ContentItem, used as the fallback for description, subtitle, link, image,
     * sub-source and tracking info; null when no such host exists, which every reader allows for.
     */
    var parentTracker: ContentItem? = null
        private set

    private var menuProvider: MenuProviderAdapter? = null
    /**
     * True once onFirstScreenView has run for the current visible period; stopScreenTracking
     * clears it so the hook runs again, and it survives recreation through the saved state.
     */
    private var screenTracked = false
    /**
     * Both id delegates are created on first use by their getters, because onCreate,
     * onSaveInstanceState and the id getters may reach them in any order.
     */
    private var screenIdDelegate: MiscHelpers? = null
    private var pageViewIdDelegate: MiscHelpers? = null
    /**
     * Cache for getAction2, created on first call and emptied each time the screen is tracked so
     * the source context is computed again.
     */
    private var lazyTrackingInfo: LazyHolder? = null

    val activityResultDelegate: ActivityResultForwardingHelper
    val permissionResultDelegate: PermissionForwardingHelper

    init {
        // Register interception of Activity Results.
        val resultHelper = ActivityResultForwardingHelper(
            javaClass.getName(),
            this,
            ResultForwarder(this, 1)
        )
        // Both registrations below deliver to the same resultCallback; only the first launcher is
        // kept, and the compat start methods launch through it.
        val caller = resultHelper.caller
        val resultCallback = resultHelper.resultCallback
        // registerForActivityResult must be called before the fragment is created, which is why
        // the launchers are registered during construction rather than in a lifecycle callback.
        resultHelper.launcher =
            (caller as ResultCaller).registerForActivityResult(h0_2(2), resultCallback)
        caller.registerForActivityResult(h0_2(3), resultCallback)
        activityResultDelegate = resultHelper

        val permissionHelper = PermissionForwardingHelper(
            javaClass.getName(),
            this,
            AnalyticsEventSupplier(this)
        )
        permissionHelper.launcher = permissionHelper.fragment.registerForActivityResult(
            h0_2(1),
            permissionHelper.resultCallback
        )
        permissionResultDelegate = permissionHelper
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The tracking host is looked up with the require variant, the back-button provider and
        // parent with the find variant; the latter two stay nullable.
        trackingDelegate = CommonUtils.requireCallbackHost(this, TrackedScreen::class.java)
        backButtonProvider = CommonUtils.findCallbackHost(this, BackButtonProvider::class.java)
        parentTracker = CommonUtils.findCallbackHost(this, ContentItem::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegates restore before the null check, so they also receive a null bundle on a
        // first creation.
        getScreenIdDelegate().restoreState(savedInstanceState)
        getPageViewIdDelegate().restoreState(savedInstanceState)
        if (savedInstanceState != null) {
            screenTracked =
                savedInstanceState.getBoolean("com.zennezo.ui.fragment.BaseFragment.IS_SCREEN_TRACKED")
            // -1 is the default when the key is absent, and onSaveInstanceState writes back
            // whatever value the helper holds.
            activityResultDelegate.pendingRequestCode = savedInstanceState.getInt(
                ActivityResultForwardingHelper.PENDING_REQUEST_CODE_KEY,
                -1
            )
            permissionResultDelegate.pendingRequestCode = savedInstanceState.getInt(
                PermissionForwardingHelper.PENDING_REQUEST_CODE_KEY,
                -1
            )
            permissionResultDelegate.pendingPermissions =
                savedInstanceState.getStringArray(PermissionForwardingHelper.PENDING_PERMISSIONS_KEY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyInsets(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The host drops the provider together with the view, so a new view adds a fresh one.
        menuProvider = null
    }

    override fun onPause() {
        super.onPause()
        // A fragment paused while its menu is still visible keeps its tracked state, so
        // onFirstScreenView does not run again on the next resume; a hidden one is reset.
        if (!isMenuVisible) {
            stopScreenTracking()
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreenIfVisible()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.zennezo.ui.fragment.BaseFragment.IS_SCREEN_TRACKED", screenTracked)
        getScreenIdDelegate().saveState(outState)
        getPageViewIdDelegate().saveState(outState)
        outState.putInt(
            ActivityResultForwardingHelper.PENDING_REQUEST_CODE_KEY,
            activityResultDelegate.pendingRequestCode
        )
        outState.putInt(
            PermissionForwardingHelper.PENDING_REQUEST_CODE_KEY,
            permissionResultDelegate.pendingRequestCode
        )
        outState.putStringArray(
            PermissionForwardingHelper.PENDING_PERMISSIONS_KEY,
            permissionResultDelegate.pendingPermissions
        )
    }

    /**
     * All three must hold, so a fragment that is resumed but has its menu hidden (or whose
     * isDisplayable override returns false) is not tracked.
     */
    open fun isScreenTrackable(): Boolean {
        return isResumed && isMenuVisible && isDisplayable()
    }

    fun trackScreenIfVisible() {
        if (isScreenTrackable()) {
            // The current screen is set on every trackable resume, before and independent of the
            // shouldTrackScreen check below.
            getTracker().setCurrentScreen2(getDescription(), getSubtitle())
            if (!screenTracked) {
                onFirstScreenView()
                screenTracked = true
            }
            val tracker: TrackingManager = getTracker()
            // When a new view is counted, the ids are cleared so the label-keyed getters hand out
            // fresh ids for this view, and the holder is reset so getAction2 rebuilds the source
            // context before onScreenTracked reads it.
            if (TrackingHelper.shouldTrackScreen(tracker, this)) {
                getScreenIdDelegate().clearScreenIds()
                getPageViewIdDelegate().clearScreenIds()
                val holder = lazyTrackingInfo
                if (holder != null) {
                    holder.initialized = false
                    holder.value = null
                }
                onScreenTracked()
            }
        }
    }

    fun stopScreenTracking() {
        screenTracked = false
        getScreenIdDelegate().clearScreenIds()
        getPageViewIdDelegate().clearScreenIds()
    }

    fun getTracker(): TrackingManager {
        // Throws if the fragment is not attached or its host is not a TrackingBaseActivity.
        return (trackingDelegate as TrackingBaseActivity?)!!.tracker
    }

    // Kotlin screens read the tracker as a property; getTracker keeps its name for Java.
    val tracker: TrackingManager
        @JvmName("trackerValue") get() = getTracker()

    /** The signed-in account, or null for a visitor who is not signed in (a deep-linked page). */
    val account: Account?
        get() = AccountHelper.getInstance(requireContext()).loadSavedAccount()

    /**
     * The profile of the signed-in account, read anew on every access.
     */
    val accountProfile: AccountProfile
        get() = AccountUtil.getProfile(requireContext())

    /**
     * The screen-event tracker that the older screens report their pages and taps to.
     */
    fun getTrackingManager(): TrackingManager2 {
        return TrackingManager2.getInstance(requireContext())
    }

    /**
     * The older screens name their tracked section and screen through these two; the tracked
     * description and subtitle read them, and by default they are the parent's.
     */
    open fun getTrackingSection(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getDescription()
    }

    open fun getTrackingScreen(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getSubtitle()
    }

    /**
     * The older screens' page event, sent each time the screen is tracked.
     */
    open fun onTrackPage() {
        // none
    }

    /**
     * The category is the page-view id, which is null while getLabel returns null.
     */
    override fun getCategory(): String? {
        val uuid = getScreenViewId()
        return uuid
    }

    /**
     * The own source context wins even when its subSource is null; the parent is asked only when
     * getAction2 itself returns null.
     */
    final override fun getSubSource(): String? {
        val sourceContext = getAction2()
        if (sourceContext != null) {
            return sourceContext.subSource
        }
        val parent: ContentItem? = parentTracker
        return parent?.getSubSource()
    }

    open fun getSubtitle2(): String? {
        return getDescription()
    }

    override fun getSubtitle(): String? {
        return getTrackingScreen()
    }

    /**
     * By default this resolves through getTrackingSection to the parent's description, so a child
     * reports its parent's section until a subclass overrides either method.
     */
    override fun getDescription(): String? {
        return getTrackingSection()
    }

    /**
     * Null by default, which makes getText2, getScreenViewId and getCategory null until a subclass
     * supplies a label.
     */
    override fun getLabel(): String? {
        return null
    }

    open fun getLabel2(): String? {
        return getSubtitle()
    }

    override fun getLink(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getLink()
    }

    override fun getImageUrl(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getImageUrl()
    }

    /**
     * The screen id comes from the screen-id delegate, keyed by the label; for example, a fragment
     * with label "x" returns the delegate's id for "x" until the next tracked view clears it.
     */
    override fun getText2(): String? {
        val label: String? = getLabel()
        if (label != null) {
            return getScreenIdDelegate().getScreenId(label)
        }
        return null
    }

    /**
     * The supplier's value is computed once and cached until trackScreenIfVisible resets the
     * holder; it is final, so subclasses shape it through getTrackingInfo instead.
     */
    final override fun getAction2(): ScreenSourceContext? {
        if (lazyTrackingInfo == null) {
            lazyTrackingInfo =
                LazyHolder(AnalyticsEventSupplier(this)::get)
        }
        return lazyTrackingInfo!!.get() as ScreenSourceContext?
    }

    override fun isDisplayable(): Boolean {
        return true
    }

    /**
     * Defaults to the parent's source context, or null without a parent.
     */
    open fun getTrackingInfo(): ScreenSourceContext? {
        return getParentTrackingInfo()
    }

    open fun onFirstScreenView() {
        // none
    }

    open fun onCreateMenuItems(menu: Menu, inflater: MenuInflater) {
        // none
    }

    open fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    open fun onPrepareMenuItems(menu: Menu) {
        // none
    }

    /**
     * Launches only when beginRequest accepts the request code; the intent is the launch input and
     * no options are passed.
     */
    fun handleActivityResult(requestCode: Int, data: Intent?) {
        val helper = activityResultDelegate
        if (helper.beginRequest(requestCode)) {
            helper.launcher.launch(data, null)
        }
    }

    /**
     * Results forwarded from a child go to the same compat handler as this fragment's own results.
     */
    open fun onChildActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResultCompat(requestCode, resultCode, data)
    }

    /**
     * The older screens start an activity for a result under these names; the result comes back
     * to onActivityResultCompat.
     */
    fun startActivityForResultCompat(intent: Intent, requestCode: Int) {
        handleActivityResult(requestCode, intent)
    }

    /**
     * Same path as handleActivityResult, with the launch options passed through.
     */
    fun startActivityForResultCompat(intent: Intent, requestCode: Int, options: ActivityOptionsCompat?) {
        val helper = activityResultDelegate
        if (helper.beginRequest(requestCode)) {
            helper.launcher.launch(intent, options)
        }
    }

    open fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        // none
    }

    open fun onChildPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        // none
    }

    /**
     * Outside MainActivity and with the edge-to-edge flag on, the app bar and scroll view are
     * looked up by id and handed to the inset helpers; either one may be missing, and that step is
     * then skipped. getView() already returns the created view here, because onViewCreated runs
     * after onCreateView.
     */
    open fun applyInsets(root: View) {
        // Insets are not applied inside MainActivity.
        if (activity !is MainActivity) {
            if (FeatureFlags.edgeToEdgeEnabled) {
                var appBarLayout: AppBarLayout? = null
                if (FeatureFlags.edgeToEdgeEnabled) {
                    val view: View? = getView()
                    var layout: View? = null
                    if (view != null) {
                        layout = view!!.findViewById(com.qualalia.view.R.id.app_bar_layout)
                    }
                    if (layout is AppBarLayout) {
                        appBarLayout = (layout as AppBarLayout?)!!
                    }
                    if (appBarLayout != null) {
                        edgeToEdgeImpl.onAppBarAttached(appBarLayout)
                    }
                }
                var scrollView: View? = null
                val v: View? = getView()
                if (v != null) {
                    scrollView = v!!.findViewById(com.qualalia.view.R.id.scroll_view)
                }
                if (scrollView != null) {
                    setupEdgeToEdge(scrollView)
                }
            }
        }
    }

    /**
     * Calling it repeatedly with the same value does nothing extra. The provider is bound to the
     * view lifecycle at RESUMED, so the host drops it with the view; onDestroyView clears the
     * field. viewLifecycleOwner throws when there is no view.
     */
    fun toggleMenuProvider(enable: Boolean) {
        val owner = viewLifecycleOwner
        val lifecycle: Lifecycle = owner.lifecycle
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            if (enable) {
                if (menuProvider == null) {
                    menuProvider = MenuProviderAdapter(this)
                    requireActivity().addMenuProvider(menuProvider!!, owner, Lifecycle.State.RESUMED)
                }
            } else if (menuProvider != null) {
                requireActivity().removeMenuProvider(menuProvider!!)
                menuProvider = null
            }
        }
    }

    /**
     * The four parent getters return the parent's value, or null when there is no parent.
     */
    fun getParentPageViewId(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getText2()
    }

    fun getParentScreenKey(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getCategory()
    }

    fun getParentTrackingId(): String? {
        val parent: ContentItem? = parentTracker
        return parent?.getLabel()
    }

    fun getParentTrackingInfo(): ScreenSourceContext? {
        val parent: ContentItem? = parentTracker
        return parent?.getAction2()
    }

    // Kotlin screens read the parent's values as properties; the functions keep their Java names.
    val parentPageViewId: String?
        @JvmName("parentPageViewIdValue") get() = getParentPageViewId()
    val parentScreenKey: String?
        @JvmName("parentScreenKeyValue") get() = getParentScreenKey()
    val parentTrackingId: String?
        @JvmName("parentTrackingIdValue") get() = getParentTrackingId()
    val parentTrackingInfo: ScreenSourceContext?
        @JvmName("parentTrackingInfoValue") get() = getParentTrackingInfo()

    /**
     * Lazily created; each delegate is constructed with its own key string.
     */
    fun getPageViewIdDelegate(): MiscHelpers {
        if (pageViewIdDelegate == null) {
            pageViewIdDelegate = MiscHelpers(
                "SnowplowDynamicTrackingIdDelegate.VALUES_PAGE_VIEW_ID"
            )
        }
        return pageViewIdDelegate!!
    }

    fun getScreenIdDelegate(): MiscHelpers {
        if (screenIdDelegate == null) {
            screenIdDelegate =
                MiscHelpers("SnowplowDynamicTrackingIdDelegate.VALUES_SCREEN_ID")
        }
        return screenIdDelegate!!
    }

    /**
     * The default sends the older page event; overrides that do not call super replace it.
     */
    open fun onScreenTracked() {
        onTrackPage()
    }

    /**
     * Page-view id keyed by the label, from the page-view delegate; null without a label.
     */
    fun getScreenViewId(): String? {
        val uuid: String? = getLabel()
        if (uuid != null) {
            return getPageViewIdDelegate().getScreenId(uuid)
        }
        return null
    }

    /**
     * Back presses go to [callback] while the view exists; when it returns false (not handled) the
     * press goes on to the activity's default behaviour.
     */
    fun addOnBackPressedCallback(callback: () -> Boolean) {
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        val dispatcher = requireActivity().onBackPressedDispatcher
        dispatcher.addCallback(viewLifecycleOwner, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When the callback does not handle the press, this callback disables itself so
                // the dispatcher skips it and runs the next handler or the default, then
                // re-enables itself for the next press.
                if (!callback()) {
                    isEnabled = false
                    dispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    fun registerBackButton(callback: FragmentCallbackHolder) {
        val lifecycle: Lifecycle = viewLifecycleOwner.lifecycle
        // Nothing is bound once the view lifecycle is destroyed; this also needs a view, because
        // viewLifecycleOwner throws without one.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }

        val parent: BackButtonProvider? = backButtonProvider
        val binding = BackButtonBinding()
        binding.observer = LifecycleBinding(binding, 1)
        binding.lifecycle = lifecycle
        binding.fragmentCallback = callback
        binding.host = parent
        // A missing provider throws after the binding is built but before its observer is added,
        // so nothing stays registered.
        if (parent == null) {
            throw IllegalStateException("BackButtonProvider is missing")
        }
        lifecycle.addObserver(binding.observer as LifecycleBinding)
    }

}
