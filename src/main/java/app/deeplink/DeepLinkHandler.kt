/*
 * Turns a stored link into an Intent that opens it, and adds tracking query parameters when the
 * link points at the redirect host. Callers fill the handler through setUrl, setType,
 * setProviderData and setCustomTabConfig, then call buildViewIntent, which reads those untyped
 * fields back through casts. The default constructor puts one KeyValue both in params and in
 * trackers, so setType changes the display_type that buildViewIntent appends. When no activity of
 * this app handles the link, the handler either opens a custom tab itself and returns null, or
 * returns a chooser that wraps a plain view intent.
 */
package app.deeplink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.work.Configuration as b_2
import androidx.work.WorkerParameters
import androidx.work.impl.WorkDatabase
import androidx.work.impl.foreground.ForegroundProcessor
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.browser.customtabs.CustomTabsIntent
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabWrapper
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.SharedStore
import app.consent.util.IntentActions
import java.util.LinkedList
import app.tracking4.ContentItem
import app.tracking4.KeyValue
import app.tracking4.TrackingManager

class DeepLinkHandler {
    /**
     * After the default constructor runs, this is the same KeyValue object held in trackers, so
     * edits through it show up in the loop of buildViewIntent.
     */
    @JvmField
    val params: Any?

    @JvmField
    var trackers: Any? = null

    @JvmField
    var uri: Any? = null

    @JvmField
    var batchId: Any? = null

    @JvmField
    var msgId: Any? = null

    @JvmField
    var feedId: Any? = null

    @JvmField
    var sendId: Any? = null

    @JvmField
    var customTabHelper: Any? = null

    /**
     * "android_app_article" is the display type sent with tracked links until setType replaces it.
     */
    constructor() {
        val params = KeyValue()
        params.key = "android_app_article"
        this.params = params
        val trackers = LinkedList<KeyValue>()
        trackers.add(params)
        this.trackers = trackers
    }

    constructor(
        context: Context,
        config: b_2,
        taskExecutor: TaskExecutor,
        foregroundProcessor: ForegroundProcessor,
        workDatabase: WorkDatabase,
        workSpec: WorkSpec,
        tags: ArrayList<*>
    ) {
        this.trackers = WorkerParameters.RuntimeExtras()
        this.uri = context.applicationContext
        this.batchId = taskExecutor
        this.msgId = foregroundProcessor
        this.feedId = config
        this.sendId = workDatabase
        this.customTabHelper = workSpec
        this.params = tags
    }

    /**
     * buildViewIntent attaches these three values as intent extras, but only when the link
     * resolves to an activity of this app.
     */
    fun setProviderData(parent: ContentItem) {
        this.msgId = parent.subSource
        this.batchId = parent.subtitle
        this.feedId = parent.description
    }

    fun setUrl(url: String?) {
        // A null or empty url leaves the previous uri in place, so buildViewIntent keeps using an
        // earlier link, or returns null if none was ever set.
        if (!TextUtils.isEmpty(url)) this.uri = Uri.parse(url)
    }

    /**
     * Changing the key here also changes the tracker entry, because both fields refer to one
     * object.
     */
    fun setType(type: String) {
        (this.params as KeyValue).key = type
    }

    fun buildViewIntent(context: Context): Intent? {
        // With no url set there is nothing to open, so the caller gets null.
        var uri = (this.uri as Uri?) ?: return null
        // A relative link such as "/deals" has no scheme, so it is made absolute before the host
        // check, which needs a host.
        if (uri.scheme == null) {
            uri = Uri.parse(ParcelWebUriUtils.toAbsoluteUrl(uri.toString()))
        }

        var update = false
        // The builder is created only once, on the first tracker that matches the host, and every
        // later parameter is added to that same builder.
        var builder: Uri.Builder? = null
        for (tracker in this.trackers as LinkedList<*>) {
            val item = tracker as KeyValue
            // Tracking parameters are only added to links of the redirect host
            if ("links.tracker.example".equals(uri.host, ignoreCase = true)) {
                if (builder == null) {
                    builder = uri.buildUpon()
                }

                val displayType = item.key
                val sdkPayloadHelper = item.value
                val tm = TrackingManager.getInstance(context)
                val storage = SharedStore.SHARED_STORE
                // Boolean `or` evaluates both sides, so every appendQueryParamIfAbsent call runs
                // even after an earlier one returned true, and update ends true if any call
                // reported a change.
                update =
                    update or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "wte",
                                "1"
                            ) or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "property1",
                                "wte"
                            )

                val trackingEnabled =
                    tm.consentManager.m()
                // The value is -1 when the consent check m() is false or the profile has no
                // account, and userParam then stays null.
                val accountId: Long =
                    if (trackingEnabled) {
                        val userProfile =
                            tm.consentManager.h()
                        if (userProfile.hasAccount()) {
                            userProfile.userId
                        } else {
                            -1L
                        }
                    } else -1L

                var userParam: String? = null
                if (accountId != -1L) {
                    userParam = accountId.toString()
                }

                update =
                    update or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "user_id",
                                userParam
                            ) or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "platform",
                                "Android"
                            ) or
                            // Sends "1" when m() is true and "0" otherwise, so opted-out users are
                            // still marked explicitly.
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "is_optin",
                                if (tm.consentManager.m()) "1" else "0"
                            ) or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "version",
                                "7.85"
                            ) or
                            ParcelWebUriUtils.appendQueryParamIfAbsent(
                                uri,
                                builder,
                                "display_type",
                                displayType
                            )

                // email_type is added only when the shared store holds a non-empty value under
                // that key.
                val emailType =
                    storage.getValue("email_type") as String?

                if (!TextUtils.isEmpty(emailType)) {
                    update =
                        update or
                                ParcelWebUriUtils.appendQueryParamIfAbsent(
                                    uri,
                                    builder,
                                    "email_type",
                                    emailType
                                )
                }

                // Product, offer position, page and round-up ids are added only when the tracker
                // entry carries a value.
                if (sdkPayloadHelper != null) {
                    update =
                        update or
                                (ParcelWebUriUtils.appendQueryParamIfAbsent(
                                    uri,
                                    builder,
                                    "product_id",
                                    sdkPayloadHelper.productId
                                ) or
                                        ParcelWebUriUtils.appendQueryParamIfAbsent(
                                            uri,
                                            builder,
                                            "offer_position",
                                            sdkPayloadHelper.position
                                        ) or
                                        ParcelWebUriUtils.appendQueryParamIfAbsent(
                                            uri,
                                            builder,
                                            "cms_page_id",
                                            sdkPayloadHelper.pageId
                                        ) or
                                        ParcelWebUriUtils.appendQueryParamIfAbsent(
                                            uri,
                                            builder,
                                            "round_up_id",
                                            sdkPayloadHelper.roundupId
                                        ))
                }
            }
        }

        // The builder cannot be null here, because update becomes true only inside the host
        // branch, which creates the builder first. When nothing was added, the original uri is
        // used unchanged.
        if (update) {
            uri = builder!!.build()
        }

        val viewIntent = Intent(Intent.ACTION_VIEW, uri)
        // Limiting the intent to this app's package makes resolveActivity check only this app's
        // own activities.
        viewIntent.setPackage(context.packageName)
        if (viewIntent.resolveActivity(context.packageManager) != null) {
            // The message, batch, feed and send ids are attached only on the in-app path, and any
            // of them may be null.
            viewIntent.putExtra(
                IntentActions.EXTRA_MSG_ID,
                this.msgId as String?
            )
            viewIntent.putExtra(
                IntentActions.EXTRA_BATCH_ID,
                this.batchId as String?
            )
            viewIntent.putExtra(
                IntentActions.EXTRA_FEED_ID,
                this.feedId as String?
            )
            viewIntent.putExtra(
                IntentActions.EXTRA_SEND_ID,
                this.sendId as String?
            )
        } else {
            // Clearing the package lets any installed app, such as a browser, handle the link.
            viewIntent.setPackage(null)
            val customTabConfig = this.customTabHelper as CustomTabWrapper?
            if (customTabConfig != null) {
                // Any failure to open a custom tab falls back to the chooser below
                try {
                    val helper = customTabConfig.target as CustomTabsLifecycleObserver
                    val builder = CustomTabsIntent.Builder()
                    builder.setShowTitle(true)

                    builder.build()
                        .launchUrl(
                            helper.context,
                            uri
                        )
                    // null tells the caller that the link has already been opened in a custom tab.
                    return null
                } catch (exc: ActivityNotFoundException) {
                } catch (exc: Exception) {
                }
            }

            // This is reached when no custom tab config is set, or when launching the tab threw an
            // exception.
            return CommonUtils.wrapWithChooser(
                context,
                viewIntent
            )
        }

        return viewIntent
    }

    fun setCustomTabConfig(lifecycle: CustomTabsLifecycleObserver?) {
        // Passing null clears the config, so later calls to buildViewIntent go straight to the
        // chooser.
        customTabHelper = if (lifecycle != null) CustomTabWrapper(
            lifecycle, 0 // kind 0 only carries the observer
        ) else null
    }
}
