/*
 * Entry activity for incoming deep-link URIs; it finishes at once when the intent has no data. It
 * first tracks the link, based on the original-URI extra, the launch type and the referrer, and
 * then records widget clicks named by the source extra. If the hard-stop consent screen is not
 * launched, OneLink URIs keep the activity open with a progress view and a registered result
 * receiver, and AppsFlyer deep linking may run from onResume. Any other URI is re-sent as an
 * in-app ACTION_DEEP_LINK intent, handled in place, or opened in ArticleActivity. When consent
 * returns with request code 1 and RESULT_OK, onResultReceived finishes and can restart this
 * activity with its own intent.
 */
package com.zennezo.ui

import app.account.AccountUtil
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appsflyer.AppsFlyerLib
import com.zennezo.R
import com.zennezo.WTEApplication
import com.zennezo.ad.AdManager
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.ui.feeding.MiniTimerView
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HardStopConsentLauncher
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.ReferrerHelper
import com.zennezo.utils.SharedStore
import app.consent.ConsentDataHelper
import app.consent.util.IntentActions
import app.breastfeeding.BreastfeedingActionReceiver
import app.tracking4.NotificationTags
import app.tracking4.TrackingManager

/**
 * Entry point for deep links into the app.
 *
 * OneLink URIs are handed to AppsFlyer's performOnDeepLinking.
 */
open class WTEDeepLinkingActivity : BaseOverlayActivity() {
    /**
     * Set only on the OneLink path, so onDestroy unregisters the receiver only when it was
     * registered.
     */
    var oneLinkBroadcastManager: LocalBroadcastManager? = null
    /**
     * Copied from strict mode on the OneLink path and cleared only after AppsFlyer has been
     * called.
     */
    var appsFlyerPending: Boolean = false
    val receiver = BreastfeedingActionReceiver(
        com.google.firebase.crashlytics.internal.concurrency.b_2(this, 13)
    )

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent?.data
        // With no URI there is nothing to route, and none of the tracking or forwarding below
        // runs.
        if (data == null) {
            finish()
            return
        }

        val directLaunch = directLaunch
        val strictMode = WTEApplication.sStrictMode
        val referrer: Uri? = ReferrerHelper.getReferrer(this)
        val prevIntent = intent.getStringExtra(IntentActions.EXTRA_ORIGINAL_URI)

        // Tracking runs only when EXTRA_ORIGINAL_URI is null or empty, or parses to the same URI
        // as the current data. Inside that case, a direct launch is always tracked, while a
        // non-direct launch is tracked only when its referrer starts with "Notification_". Both
        // tracked branches make the same two calls.
        if (prevIntent.isNullOrEmpty() || Uri.parse(prevIntent) == intent.data) {
            if (!directLaunch && referrer != null && referrer.toString()
                    .startsWith("Notification_")
            ) {
                val trackingManager = tracker
                trackingManager.trackDeepLink(data, referrer)
                trackingManager.forwardDeepLink(data, referrer)
            } else if (directLaunch) {
                val trackingManager = tracker
                trackingManager.trackDeepLink(data, referrer)
                trackingManager.forwardDeepLink(data, referrer)
            }
        }

        val sourceIntent = intent
        if (sourceIntent != null) {
            val source = sourceIntent.getStringExtra(IntentActions.EXTRA_SOURCE)

            // Each known widget source maps to a fixed widget name. The small journal widget
            // reports the fixed label "Create New Entry", the others report EXTRA_LABEL, and
            // missing data is sent as "n/a". An unknown source records nothing.
            if (!source.isNullOrEmpty()) {
                if (source == NotificationTags.WIDGET_JOURNAL_SMALL) {
                    tracker.trackWidgetClick(
                        this, this,
                        "Create New Entry",
                        "widget_my_journal_small",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                } else if (source == NotificationTags.WIDGET_JOURNAL_MEDIUM) {
                    tracker.trackWidgetClick(
                        this, this,
                        sourceIntent.getStringExtra(IntentActions.EXTRA_LABEL),
                        "widget_my_journal_medium",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                } else if (source == NotificationTags.WIDGET_JOURNAL_LARGE) {
                    tracker.trackWidgetClick(
                        this, this,
                        sourceIntent.getStringExtra(IntentActions.EXTRA_LABEL),
                        "widget_my_journal_large",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                } else if (source == NotificationTags.WIDGET_BRT_SMALL) {
                    tracker.trackWidgetClick(
                        this, this,
                        sourceIntent.getStringExtra(IntentActions.EXTRA_LABEL),
                        "widget_baby_routine_tracker_small",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                } else if (source == NotificationTags.WIDGET_BRT_MEDIUM) {

                    tracker.trackWidgetClick(
                        this, this,
                        sourceIntent.getStringExtra(IntentActions.EXTRA_LABEL),
                        "widget_baby_routine_tracker_medium",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                } else if (source == "Widget") {
                    tracker.trackWidgetClick(
                        this, this,
                        sourceIntent.getStringExtra(IntentActions.EXTRA_LABEL),
                        "widget_my_pregnancy_stretchable",
                        sourceIntent.data?.toString() ?: "n/a"
                    )
                }
            }
        }

        // Routing continues only when launchHardStopConsent returns false; its request code 1 is
        // the one onResultReceived checks.
        if (!HardStopConsentLauncher.launchHardStopConsent(
                this,
                AccountUtil.getProfile(this),
                1
            )
        ) {
            // OneLink path: the receiver waits for ACTION_ONE_LINK_RESULT while the app bar is
            // hidden and progress is shown. The AppsFlyer call is left for onResume and happens
            // only when strict mode is on.
            if (isOneLinkUri(data)) {
                val manager = LocalBroadcastManager.getInstance(this)
                oneLinkBroadcastManager = manager
                manager.registerReceiver(
                    receiver,
                    IntentFilter(IntentActions.ACTION_ONE_LINK_RESULT)
                )
                appBarLayout.visibility = View.GONE
                setProgressVisible(true)
                appsFlyerPending = strictMode
            } else {
                // Forward the deep link as an in-app intent
                val intent = Intent(IntentActions.ACTION_DEEP_LINK).apply {
                    this.data = data
                    `package` = packageName
                }
                val emailType =
                    ParcelWebUriUtils.getQueryParamIgnoreCase(data, "email_type")
                SharedStore.SHARED_STORE.apply {
                    // The email_type value is stored only when the URI has a non-empty email_type
                    // query parameter, matched case-insensitively; otherwise the store is left
                    // unchanged.
                    if (!TextUtils.isEmpty(emailType)) {
                        putValue(emailType, "email_type")
                    }
                }


                // Put additional extras for consumers of the deep link
                this.intent.extras?.let { extras ->
                    intent.putExtras(extras)
                }

                if (!intent.hasExtra(IntentActions.EXTRA_SOURCE)) {
                    intent.putExtra(IntentActions.EXTRA_SOURCE, "Deep Linking")
                }

                var oneLinkPending = false
                val schemeWte = ParcelWebUriUtils.hasScheme(data, "wte-app")
                val resolved = intent.resolveActivity(packageManager) != null
                data.toString()

                val prevSource: String? = getSourceLabel(this.intent)

                // Examples: no source label gives directLaunch. A label of "App Indexing" with an
                // invalid referrer also gives directLaunch. "Notification_x" with an invalid
                // referrer gives true. Any label with a valid referrer gives false.
                if (TextUtils.isEmpty(prevSource)) {
                    oneLinkPending = directLaunch
                } else {
                    oneLinkPending = when {
                        !ReferrerHelper.isValid(ReferrerHelper.getReferrer(this)) -> {
                            when (prevSource) {
                                "Deep Linking",
                                "App Indexing",
                                -> directLaunch

                                else -> {
                                    prevSource!!.startsWith("Notification_")
                                }
                            }
                        }

                        else -> {
                            false
                        }
                    }
                }

                if (oneLinkPending) {
                    // The URI passed on is the incoming intent's data, not the forwarded intent.
                    val deepLinkingUri = this.intent.data
                    AdManager.getInstance(this).setDeepLinkingUri(deepLinkingUri)
                }

                // A resolvable intent is forwarded and this activity finishes; an unresolvable
                // "wte-app" link is handled in place and the activity stays; anything else
                // opens in ArticleActivity.
                if (resolved) {
                    // Assigning flags replaces any existing ones. FORWARD_RESULT is set only when
                    // this activity was started for a result, so the caller gets the result from
                    // the new activity.
                    if (callingActivity != null) {
                        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    }
                    startActivity(intent)
                    finish()
                } else if (schemeWte) {
                    handleIntentDeepLink(true)
                    setProgressVisible(false)
                } else {
                    intent.component = ComponentName(this, ArticleActivity::class.java)
                    if (callingActivity != null) {
                        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    }
                    startActivity(intent)
                    finish()
                }
                // Reached after every non-OneLink branch, including those that just called finish.
                // The cast throws ClassCastException if the helper's observer is not a
                // LifecycleBinding.
                val informationHelper =
                    ConsentDataHelper(
                        this,
                        9
                    ).apply {
                        callbacks =
                            MiniTimerView(findViewById<ViewGroup>(R.id.progressContainer), null, true)
                    }
                lifecycle.addObserver(informationHelper.observer as LifecycleBinding)
            }
        }

    }

    public final override fun onDestroy() {
        super.onDestroy()
        oneLinkBroadcastManager?.unregisterReceiver(receiver)
    }

    public final override fun onResume() {
        super.onResume()
        // If the AppsFlyer SDK is stopped, the flag stays set and the call is tried again on the
        // next resume.
        if (appsFlyerPending) {
            intent.let {
                TrackingManager.getInstance(this)
                val aFLib = AppsFlyerLib.getInstance()
                if (!aFLib.isStopped) {
                    aFLib.performOnDeepLinking(it, this)
                    appsFlyerPending = false
                }
            }
        }
    }

    final override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 with RESULT_OK means the consent screen started from onCreate finished
        // successfully. The activity then finishes, and it relaunches its own intent only when
        // CommonUtils.hasNoUriGrants returns true and the intent targets this exact class.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish()
            val intent = intent
            if (CommonUtils.hasNoUriGrants(intent) &&
                intent.component != null && intent.component?.className == javaClass.name
            ) {
                startActivity(intent)
            }
        }
    }

    companion object {

        @JvmStatic
        fun isOneLinkUri(uri: Uri): Boolean {
            val uriHostName: String? = uri.host
            if (ParcelWebUriUtils.hasScheme(uri, "https") && uriHostName != null && uriHostName.equals(
                    "app.onelink.example", ignoreCase = true
                )
            ) {
                val pathSegments: MutableList<String> = uri.pathSegments
                if (pathSegments.size > 1) {
                    val segment = pathSegments.get(0)
                    return segment.equals("85iI") || segment.equals(
                        "UnFG"
                    )
                }
            }
            return false
        }

        /**
         * Utility method for quickly querying if a URI can be resolved and handled by activities
         * within the app.
         */
        @JvmStatic
        fun canResolve(context: Context, uri: Uri): Boolean {
            // Resolution is limited to this app's package, so a URI that only another app can
            // handle returns false.
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                `package` = context.packageName
            }
            return intent.resolveActivity(context.packageManager) != null
        }

        /**
         * Utility method for quickly querying if a URI string can be resolved and handled by
         * activities within the app.
         */
        @JvmStatic
        fun canResolveString(context: Context, uriResId: String?): Boolean {
            // Null or empty input returns false without parsing.
            return if (TextUtils.isEmpty(uriResId)) {
                false
            } else {
                canResolve(context, Uri.parse(uriResId))
            }
        }
    }
}
