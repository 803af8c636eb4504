/*
 * Base activity that ties screen tracking, id delegates, window insets and activity-result
 * forwarding into the normal lifecycle. Tracker, id delegates and screen info are created lazily
 * on first access and then cached in the nullable fields. Each onResume runs trackScreenView,
 * which reports the current screen, fires onFirstScreenTracked once, and clears the cached ids and
 * screen info when TrackingHelper approves a new screen view. The screen-tracked flag, both
 * delegates' state and the pending request code survive recreation through the saved-instance
 * bundle.
 */
package com.zennezo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.h0_2
import androidx.lifecycle.LifecycleObserver
import com.appsflyer.internal.k
import com.google.android.material.appbar.AppBarLayout
import com.zennezo.utils.ActivityResultForwardingHelper
import com.zennezo.utils.MiscHelpers
import app.account.AccountProfile
import app.account.AccountUtil
import app.build.FeatureFlags
import app.view.insets.edgeToEdgeImpl
import app.view.insets.setupEdgeToEdge
import lazyinit.LazyHolder
import app.tracking4.ContentItem
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackedScreen
import app.tracking4.TrackingManager
import app.tracking4.TrackingHelper

abstract class TrackingBaseActivity : AppCompatActivity,
    TrackedScreen,
    LifecycleObserver,
    ContentItem {

    constructor() : super()

    /** A layout id of 0 sets no content view; the subclass sets its own in onCreate. */
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Backing caches for the lazy getters below; each stays null until its getter is first read.
     */
    var trackerInstance: TrackingManager? = null
    var screenIdDelegateInstance: MiscHelpers? = null
    var pageViewIdDelegateInstance: MiscHelpers? = null

    var screenInfoHolder: LazyHolder? = null
    /**
     * Saved and restored with the instance state, so a recreated activity does not repeat
     * onFirstScreenTracked.
     */
    var screenTracked: Boolean = false

    /**
     * Built during construction, so both registrations happen before the activity reaches STARTED,
     * as registerForActivityResult requires.
     */
    val activityResults: ActivityResultForwardingHelper =
        ActivityResultForwardingHelper(
            javaClass.name,
            this,
            ResultForwarder(this, 0),
        ).also {
            // The first registration provides the launcher used by dispatchActivityResult
            val caller = it.caller as ComponentActivity
            // Only the launcher from this first registration is kept, and dispatchActivityResult
            // launches through it.
            it.launcher = caller.registerForActivityResult(h0_2(2), it.resultCallback)
            caller.registerForActivityResult(h0_2(3), it.resultCallback)
        }

    /**
     * With the default getLink returning null, this and getCategory both return null until a
     * subclass supplies a link.
     */
    override fun getText2(): String? = getLink()?.let { screenIdDelegate.getScreenId(it) }

    override fun getDescription(): String? = null

    final override fun getSubSource(): String? = getAction2()?.subSource

    override fun getSubtitle(): String? = null

    override fun getLabel(): String? = null

    override fun getImageUrl(): String? = null

    override fun getLink(): String? = null

    override fun isDisplayable(): Boolean = true

    override fun getCategory(): String? = getLink()?.let { pageViewIdDelegate.getScreenId(it) }

    /**
     * The key string only tells this delegate apart from screenIdDelegate; the instance is created
     * on first read and reused after that.
     */
    val pageViewIdDelegate get() =
        pageViewIdDelegateInstance ?: MiscHelpers("SnowplowDynamicTrackingIdDelegate.VALUES_PAGE_VIEW_ID")
            .also {
            pageViewIdDelegateInstance = it
        }

    final override fun getAction2(): ScreenSourceContext? {
        // The holder is created once with defaultScreenInfo as its initializer; trackScreenView
        // resets it instead of replacing it.
        return (screenInfoHolder ?: LazyHolder(initializer = ::defaultScreenInfo).also {
            screenInfoHolder = it
        }).get() as ScreenSourceContext?
    }

    val screenIdDelegate get() =
        screenIdDelegateInstance ?: MiscHelpers("SnowplowDynamicTrackingIdDelegate.VALUES_SCREEN_ID")
            .also {
            screenIdDelegateInstance = it
        }
    val tracker: TrackingManager get() =
        trackerInstance ?: TrackingManager.getInstance(applicationContext).also { trackerInstance = it }

    /**
     * The profile of the account the app is signed in with, read anew on every access.
     */
    val accountProfile: AccountProfile
        get() = AccountUtil.getProfile(this)

    open fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onFirstScreenTracked() {
    }

    open fun onScreenTracked() {
    }

    open fun defaultScreenInfo(): ScreenSourceContext? {
        return null
    }

    /**
     * Runs after every setContentView overload, so the views it looks up already exist. With the
     * flag off, or with neither view present, nothing changes.
     */
    open fun applyWindowInsets() {
        if (FeatureFlags.edgeToEdgeEnabled) {
            val appBar = findViewById<View>(2131427514)
            if (appBar is AppBarLayout) {
                edgeToEdgeImpl.onAppBarAttached(appBar)
            }
            val view = findViewById<View>(2131429201)
            if (view != null) {
                setupEdgeToEdge(view)
            }
        }
    }

    /**
     * Subclasses return false to turn off all work in trackScreenView.
     */
    open val isTrackingActive: Boolean
        get() = true

    /**
     * The layout-id and view-plus-params overloads are final, so subclasses cannot skip the insets
     * step on those paths.
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        applyWindowInsets()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        applyWindowInsets()
    }

    final override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        applyWindowInsets()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both delegates restore from the bundle even when it is null; only the flag and the
        // request code need the non-null check.
        screenIdDelegate.restoreState(savedInstanceState)
        pageViewIdDelegate.restoreState(savedInstanceState)
        if (savedInstanceState != null) {
            screenTracked = savedInstanceState.getBoolean(IS_SCREEN_TRACKED_KEY)
            // Defaults to -1 when the key is missing from the bundle.
            activityResults.pendingRequestCode =
                savedInstanceState.getInt(ActivityResultForwardingHelper.PENDING_REQUEST_CODE_KEY, -1)
        }
    }

    public override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_SCREEN_TRACKED_KEY, screenTracked)
        screenIdDelegate.saveState(outState)
        pageViewIdDelegate.saveState(outState)
        outState.putInt(ActivityResultForwardingHelper.PENDING_REQUEST_CODE_KEY, activityResults.pendingRequestCode)
    }

    /**
     * Launches only when beginRequest accepts requestCode; otherwise the call does nothing.
     */
    fun dispatchActivityResult(requestCode: Int, data: Intent?) {
        if (activityResults.beginRequest(requestCode)) {
            activityResults.launcher.launch(data, null)
        }
    }

    open fun trackScreenView() {
        if (isTrackingActive) {
            // Reported on every resume while tracking is active, even when the step below finds no
            // new screen view.
            tracker.setCurrentScreen2(
                getDescription(),
                getSubtitle(),
            )
            if (!screenTracked) {
                onFirstScreenTracked()
                screenTracked = true
            }
            // On a new screen view, both delegates drop their ids and the screen-info holder is
            // marked uninitialized with its value cleared, before subclasses react in
            // onScreenTracked.
            if (TrackingHelper.shouldTrackScreen(tracker, this)) {
                screenIdDelegate.clearScreenIds()
                pageViewIdDelegate.clearScreenIds()
                screenInfoHolder?.apply {
                    initialized = false
                    value = null
                }
                onScreenTracked()
            }
        }
    }

    fun finishAndReturn() {
        // In the flag branch, k.y(this) is called before finish; otherwise finish runs first and
        // overridePendingTransition(0, 0) turns off the exit animation.
        if (FeatureFlags.overrideCloseTransition) {
            k.y(this)
            finish()
        } else {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    companion object {
        private const val IS_SCREEN_TRACKED_KEY =
            "com.zennezo.ui.TrackingBaseActivity.IS_SCREEN_TRACKED"
    }
}
