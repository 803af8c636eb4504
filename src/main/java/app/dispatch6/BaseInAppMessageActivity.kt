/*
 * Shared base for in-app message screens: onCreate reads the message id from the intent, closes
 * the screen when it is missing, otherwise records tracking fields, builds and shows the content,
 * and starts loader 0 with the shared callbacks. Subclasses supply setupContent, setContentVisible
 * and onMessageLoaded. Tracking reports an id only when tracking is enabled and a message is set,
 * and impressions combine the tracking id, campaign and message type. Call-to-action clicks are
 * logged first and then open their link through DeepLinkHandler, and an empty link closes the
 * screen instead.
 */
package app.dispatch6

import android.os.Bundle
import android.view.View
import app.consent2.MultiLoaderCallbacks
import app.deeplink.DeepLinkHandler
import app.inappmessage.InAppMessageExtras
import app.inappmessage.Message
import app.tracking4.ScreenSourceContext
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider
import impression.Impression
import impression.Trackable
import androidx.loader.app.LoaderManager

/** Base class for activities that display In-App messages. */

abstract class BaseInAppMessageActivity : BaseMenuActivity(),
    Trackable, CustomTabsProvider {

    /**
     * The same observer is returned as the custom tabs connector and handed to every
     * DeepLinkHandler built in openUrl.
     */
    @JvmField
    val linkHandler = CustomTabsLifecycleObserver(this)

    @JvmField
    var message: Message? = null
    @JvmField
    var trackingEnabled = true
    @JvmField
    var campaignId: String? = null
    @JvmField
    var trackingParams: ScreenSourceContext? = null
    /**
     * Replaced in onCreate by this prefix followed directly by the message id.
     */
    @JvmField
    var trackingId: String = "in_app_message"

    /**
     * Passed to initLoader in onCreate as the callbacks for loader 0.
     */
    @JvmField
    val messageLoaderCallback = MultiLoaderCallbacks(this, 13)

    abstract fun setContentVisible(visible: Boolean)

    abstract fun onMessageLoaded(message: Message)

    abstract fun setupContent()

    /**
     * Returns "n/a" for a null or blank link, "native" when the deep-link activity can resolve it,
     * and "external" otherwise.
     */
    fun resolveLinkType(link: String?): String {
        return if (!link.isNullOrBlank()) {
            if (WTEDeepLinkingActivity.canResolveString(this, link)) {
                "native"
            } else {
                "external"
            }
        } else {
            "n/a"
        }
    }

    final override fun isDisplayable(): Boolean {
        return trackingEnabled
    }

    /**
     * Returns null while tracking is disabled or no message is set, so screens without a loaded
     * message report no tracking id.
     */
    final override fun getTrackingId(): String? {
        var active = false
        if (trackingEnabled) {
            val notNull = message != null
            active = notNull
        }
        return if (active) trackingId else null
    }

    final override fun getCustomTabsConnector(): CustomTabsLifecycleObserver {
        return linkHandler
    }

    final override fun getText2(): String {
        return "-"
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras

        val messageId: String? = extras?.getString("InAppMessageActivity.MESSAGE_ID")

        // With no id the screen finishes and none of the setup below runs.
        if (messageId.isNullOrEmpty()) finish()
        else {
            // extras cannot be null here, since the non-empty id was read from it.
            this.trackingEnabled = extras!!.getBoolean(InAppMessageExtras.TRACKING_ENABLED_EXTRA)
            this.campaignId = extras.getString(InAppMessageExtras.CAMPAIGN_ID_EXTRA)

            // Falling back to an empty bundle makes every field read below return null rather than
            // failing.
            val bundle = extras.getBundle(InAppMessageExtras.TRACKING_PARAMS_EXTRA) ?: Bundle.EMPTY
            // Create screen data.
            ScreenSourceContext(bundle.getString("internal_subsource"), bundle.getString("internal_tactic"),
                bundle.getString("internal_section"), bundle.getString("internal_page_type"), bundle.getString("internal_page_id"),
                bundle.getString("internal_form_id"), bundle.getString("internal_form_page"),
                bundle.getString("internal_content_stage_name")).also {
                this.trackingParams = it
            }

            // For a message id of "42" this gives "in_app_message42", with no separator.
            this.trackingId = "in_app_message" + messageId
            /* Setup content */
            setupContent()
            // Content is set up and made visible before the loader starts, so subclasses have
            // their views ready when the message arrives.
            setContentVisible(true)
            // Start loading the message.
            val newArgs = Bundle(3).apply {
                // The loader arguments carry the message id, the account and the force-display
                // flag, which reads as false when absent from the intent.
                putString("InAppMessageActivity.MESSAGE_ID", messageId)
                putParcelable(InAppMessageExtras.ACCOUNT_EXTRA, this@BaseInAppMessageActivity.account)
                putBoolean("InAppMessageActivity.FORCE_DISPLAY", extras.getBoolean("InAppMessageActivity.FORCE_DISPLAY"))
            }
            val loaderManager = LoaderManager.getInstance(this)
            // initLoader reuses an existing loader with id 0 if one is already present, for
            // example after a configuration change.
            loaderManager.initLoader(
                0, newArgs,
                this.messageLoaderCallback
            )
        }
    }

    final override val isTrackingActive: Boolean
        get() = this.message != null

    final override fun defaultScreenInfo(): ScreenSourceContext? {
        // Builds screen info from the parameters captured in onCreate, which stay null if onCreate
        // finished early.
        return ScreenSourceContext(trackingParams)
    }

    final override fun getCategory(): String? {
        return null
    }

    final override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    final override fun getTrackingEvent(): Impression {
        val messageType = message?.messageType
        val screenSource = getAction2()
        // The impression's message type is null until a message is set.
        return Impression(trackingId, campaignId, "in_app_message", messageType, screenSource)
    }

    companion object {
        const val DEFAULT_RESULT_CODE = 0
    }

    /**
     * The primary call to action: its click is tracked with the button's text, then its link is
     * opened (see [openUrl]). The binder calls it through a reference to this method.
     */
    fun onPrimaryCtaClick(view: View, url: String?) {
        tracker.trackInAppMessageClick(this, message?.primaryCTA?.text, resolveLinkType(url), url ?: "n/a")
        openUrl(url)
    }

    /**
     * Same as [onPrimaryCtaClick], for the secondary call to action.
     */
    fun onSecondaryCtaClick(view: View, url: String?) {
        tracker.trackInAppMessageClick(this, message?.secondaryCTA?.text, resolveLinkType(url), url ?: "n/a")
        openUrl(url)
    }

    fun openUrl(url: String?) {
        // A null or empty link finishes the screen; a whitespace-only link is not empty, so it
        // still goes to DeepLinkHandler even though resolveLinkType reports it as "n/a".
        if (!url.isNullOrEmpty()) {
            val deepLinkHandler = DeepLinkHandler()
            deepLinkHandler.setUrl(url)
            /* Setup custom tabs */
            deepLinkHandler.setCustomTabConfig(linkHandler)
            /* Setup tracking provider. */
            deepLinkHandler.setProviderData(this)
            val intent = deepLinkHandler.buildViewIntent(this)
            // When no view intent can be built nothing is started and the screen stays open.
            if (intent != null) {
                startActivity(intent)
            }
        } else {
            finish()
        }
    }
}
