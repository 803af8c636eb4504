/*
 * Adapts one target object to several unrelated callback interfaces, so a single class can serve
 * account lookup, tab setup, network, deep-link, container lookup, visibility and tracking-payload
 * callers. Each override casts target to the type it needs, so a target of the wrong type fails
 * with a ClassCastException when the callback is called, not when the wrapper is built. Only get()
 * and map() read kind; the other overrides ignore it. map() builds the extra tracking fields for a
 * screen from fixed strings, the caller's initial map and options. For any kind it does not list,
 * it hands the call to the target's own TrackingEvent builder.
 */
package app.registry

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.account.AccountUtil
import app.adapter2.TabPagerAdapter
import app.analytics.TrackingEvent
import app.consent4.ConsentLifecycleCallbacks
import app.deeplink.DeepLinkHandler
import app.error.MappingUtils
import app.linkpreview.model.LinkPreviewRequest
import app.log.CrashLog
import app.network.NetworkAvailabilityListener
import app.offers.ViewCallback
import supplier.AccountSupplier
import app.tracking.events.PayloadMapper
import app.tracking4.AppsFlyerTracker
import app.util3.FormatUtils
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.ui.EntryPoint
import com.zennezo.ui.StartupActivity
import com.zennezo.utils.ParcelWebUriUtils
import java.util.Locale

/**
 * Serves several callback interfaces; [kind] selects how [target] is used.
 */
class CallbackWrapper(
    val target: Any?,
    val kind: Int
) : AccountSupplier, TabLayoutMediator.TabConfigurationStrategy, NetworkAvailabilityListener, DeepLinkListener, ContainerLocator, VisibilityListener, PayloadMapper {

    /**
     * Kind 0 reads the account of a RegistryBuilderSummaryCommand, which is how that command's
     * createHandler uses this wrapper. Kind 2 reads a LinkPreviewRequest's account, and every
     * other kind expects target to be the Account itself.
     */
    override fun get() = when (kind) {
        0 -> (target as RegistryBuilderSummaryCommand).account
        2 -> (target as LinkPreviewRequest).account
        else -> target as Account
    }

    /**
     * The tab label comes from the pager adapter's title at the same position, so tab order
     * follows the adapter's page order.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = (target as TabPagerAdapter).getPageTitle(position)
    }

    /**
     * Only a change to connected triggers a consent check; losing the connection does nothing.
     */
    override fun onAvailabilityChanged(isConnected: Boolean) {
        if (isConnected) {
            (target as ConsentLifecycleCallbacks).checkConsentState()
        }
    }

    /**
     * ERROR and NOT_FOUND are logged and reported to the tracker as a null URI. FOUND may open a
     * screen and then reports the chosen URI. Any other status returns without calling
     * onDeepLinkResolved.
     */
    override fun onDeepLinking(result: DeepLinkResult) {
        val tracker = target as AppsFlyerTracker
        val status = result.status
        var uri: Uri? = null
        if (status != DeepLinkResult.Status.ERROR && status != DeepLinkResult.Status.NOT_FOUND) {
            if (status == DeepLinkResult.Status.FOUND) {
                val deepLink = result.deepLink
                val deepLinkValue = deepLink.deepLinkValue
                // A non-empty deep link value takes priority over the campaign check below. The
                // built intent is started only when the handler returns one, but the URI is
                // reported either way.
                if (!TextUtils.isEmpty(deepLinkValue)) {
                    val parsed = Uri.parse(deepLinkValue)
                    // Values without a scheme are turned into full links first
                    uri = if (parsed.scheme == null) Uri.parse(ParcelWebUriUtils.toAbsoluteUrl(deepLinkValue)) else parsed
                    val handler = DeepLinkHandler()
                    handler.uri = uri
                    val intent = handler.buildViewIntent(tracker.context)
                    if (intent != null) {
                        tracker.startIntent(intent)
                    }
                } else if (tracker.launchPending || !TextUtils.isEmpty(deepLink.campaign)) {
                    uri = Uri.EMPTY
                    tracker.startIntent(Intent(tracker.context, StartupActivity::class.java))
                }
                // Cleared after every FOUND result, whichever branch ran, so a later result cannot
                // reopen the startup screen on the pending flag alone.
                tracker.launchPending = false
                tracker.onDeepLinkResolved(uri)
            }
            return
        }
        // The message joins the status and the result's error with " / " between them.
        CrashLog.logError("c", "$status / ${result.error}")
        tracker.onDeepLinkResolved(null)
    }

    /**
     * The child is ignored; the same wrapped ViewGroup is returned for any view.
     */
    override fun lookupContainer(child: View) = target as ViewGroup

    override fun onVisibilityChange(view: View, isVisible: Boolean) = (target as ViewCallback).invoke(view, isVisible)

    /**
     * Each listed kind builds a new map, so callers can change the result without affecting later
     * calls. Kinds 16 and 22 return null when options is null.
     */
    override fun map(context: Context, initialMap: Map<String, Any?>?, options: Any?) = when (kind) {
        9 -> {
            val entryPoint = options as EntryPoint?
            // Tactic suffix for the user's current stage
            val stage = when (AccountUtil.getAccountInfo(context).mode.ordinal) {
                4 -> "ttc"
                5 -> "preg"
                6, 7 -> "parenting"
                else -> null
            }
            val extras = HashMap<String?, Any?>()
            // A null entry point yields an empty map.
            if (entryPoint != null) {
                // Ordinals 0, 1 and 2 select the registration, intercept and profile fields. Any
                // other ordinal adds only internal_form_page below.
                when (entryPoint.ordinal) {
                    0 -> {
                        extras["internal_form_id"] = "wte_android_reg_funnel_v1"
                        extras["internal_subsource"] = "initial_registration"
                        // For a user whose mode ordinal is 5, "preg" is passed as the last part;
                        // for a mode without a stage, null is passed in its place.
                        extras["internal_tactic"] = FormatUtils.joinNonEmptyStrings("address_capture", "registration", stage)
                        extras["internal_section"] = "registration"
                        extras["internal_page_type"] = "reg_flow"
                        extras["internal_page_id"] = "address_capture"
                    }
                    1 -> {
                        extras["internal_form_id"] = "wte_android_address_capture_intercept_v1"
                        extras["internal_subsource"] = "intercept"
                        extras["internal_tactic"] = FormatUtils.joinNonEmptyStrings("address_capture", "intercept", stage)
                        extras["internal_section"] = "today_tab"
                        extras["internal_page_type"] = "intercept"
                        extras["internal_page_id"] = "address_capture_intercept_v1"
                    }
                    2 -> {
                        extras["internal_form_id"] = "wte_android_address_capture_settings_v1"
                        extras["internal_subsource"] = "complete_profile"
                        extras["internal_tactic"] = FormatUtils.joinNonEmptyStrings("address_capture", "profile", stage)
                        extras["internal_section"] = "settings"
                        extras["internal_page_type"] = "profile"
                        extras["internal_page_id"] = "profile_address_capture_v1"
                    }
                }
                extras["internal_form_page"] = "address_capture"
            }
            extras
        }
        10 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "tools"
            // Kinds 8, 10, 11, 12, 17, 20, 21, 23 and 24 need initialMap to be non-null, or the !!
            // throws; a missing key only yields null.
            val tactic = initialMap!!["internal_tactic"] as String?
            if (!TextUtils.isEmpty(tactic)) {
                // A tactic of "home" is joined with the dashboard suffix, while a null or empty
                // tactic leaves just "tracker_dashboard_v2".
                extras["internal_tactic"] = FormatUtils.joinNonEmptyStrings(tactic, "tracker_dashboard_v2")
            } else {
                extras["internal_tactic"] = "tracker_dashboard_v2"
            }
            extras["internal_section"] = "tools"
            extras["internal_page_type"] = "baby_tracker"
            extras
        }
        // Kind 13 ignores all inputs and returns an empty map.
        13 -> HashMap<String?, Any?>()
        11 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "add_child"
            // The caller's tactic is passed through unchanged, including null.
            extras["internal_tactic"] = initialMap!!["internal_tactic"]
            extras["internal_section"] = "add_child"
            extras["internal_page_type"] = "add_child_form"
            extras["internal_page_id"] = "add_child_form_v1"
            extras
        }
        12 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "add_pregnancy"
            extras["internal_tactic"] = initialMap!!["internal_tactic"]
            extras["internal_section"] = "add_active_pregnancy"
            extras["internal_page_type"] = "add_active_pregnancy_form"
            extras["internal_page_id"] = "add_active_pregnancy_form_v1"
            extras
        }
        8 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_form_id"] = "wte_android_report_ttc"
            extras["internal_subsource"] = "ttc_confirm"
            extras["internal_section"] = "add_ttc"
            extras["internal_page_type"] = "report_ttc_form"
            // Formats to "report_ttc_form_v1".
            extras["internal_page_id"] = String.format(Locale.US, "report_ttc_form_%1\$s", "v1")
            // An Initial_place of "settings" gives "add_ttc_settings"; when the key is absent, the
            // null value formats as "add_ttc_null".
            extras["internal_tactic"] = String.format(Locale.US, "add_ttc_%1\$s", initialMap!!["Initial_place"])
            extras
        }
        18 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "report_loss"
            extras["internal_tactic"] = "report_loss_v2"
            extras["internal_section"] = "report_loss"
            extras["internal_page_type"] = "report_loss_form"
            extras["internal_page_id"] = "report_loss_v2_loss_type"
            extras["internal_form_page"] = "confirm_loss_type"
            extras
        }
        17 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "report_birth"
            extras["internal_section"] = "report_birth"
            extras["internal_page_type"] = "report_birth_form"
            extras["internal_form_id"] = "wte_android_report_birth"
            extras["internal_page_id"] = String.format(Locale.US, "report_birth_form_%1\$s", "v1")
            // The places "feed_dropdown" and "settings_direct" both give
            // "report_birth_pregnancy_details". Any other place, such as "home", is used as is and
            // gives "report_birth_home".
            val initialPlace = initialMap!!["Initial_place"] as String?
            extras["internal_tactic"] = String.format(
                Locale.US, "report_birth_%1\$s",
                if ("feed_dropdown" == initialPlace || "settings_direct" == initialPlace) "pregnancy_details" else initialPlace
            )
            extras
        }
        19 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "ttc_details"
            extras["internal_section"] = "ttc_details"
            extras["internal_page_type"] = "settings"
            extras["internal_page_id"] = "ttc_details"
            // Formats to the constant "leave_ttc_settings".
            extras["internal_tactic"] = String.format(Locale.US, "leave_ttc_%1\$s", "settings")
            extras
        }
        20 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "tools"
            extras["internal_tactic"] = initialMap!!["internal_tactic"]
            extras["internal_section"] = "tools"
            extras["internal_page_type"] = "my_journal"
            extras
        }
        21 -> {
            // Builds the same map as kind 23.
            val extras = HashMap<String, Any?>()
            extras["internal_subsource"] = initialMap!!["internal_subsource"]
            extras["internal_tactic"] = "article_feedback_v1"
            // copyEntry receives extras as its destination along with a source key and two target
            // keys. Its return value is then assigned under internal_page_type, which replaces
            // anything the call may have written to that key.
            extras["internal_page_type"] =
                MappingUtils.copyEntry(initialMap, "internal_section", extras, "internal_section", "internal_page_type")
            extras["internal_content_stage_name"] =
                MappingUtils.copyEntry(initialMap, "internal_page_id", extras, "internal_page_id", "internal_content_stage_name")
            extras
        }
        24 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_subsource"] = "initial_registration"
            extras["internal_tactic"] =
                String.format(Locale.US, "push_notification_upsell_%1\$s", initialMap!!["internal_tactic"])
            // No !! is needed here, because the one in the previous statement smart-casts the
            // initialMap parameter to non-null.
            extras["internal_section"] = initialMap["internal_section"]
            extras["internal_page_type"] = "reg_flow"
            extras["internal_page_id"] = "initial_reg_push_opt_in_screen"
            extras
        }
        // Kinds 14 and 15 share this one-entry map.
        14, 15 -> {
            val extras = HashMap<String?, Any?>()
            extras["internal_tactic"] = "community_reactions"
            extras
        }
        23 -> {
            val extras = HashMap<String, Any?>()
            extras["internal_subsource"] = initialMap!!["internal_subsource"]
            extras["internal_tactic"] = "article_feedback_v1"
            extras["internal_page_type"] =
                MappingUtils.copyEntry(initialMap, "internal_section", extras, "internal_section", "internal_page_type")
            extras["internal_content_stage_name"] =
                MappingUtils.copyEntry(initialMap, "internal_page_id", extras, "internal_page_id", "internal_content_stage_name")
            extras
        }
        // Copies options into a LinkedHashMap, which keeps the caller's key order without sharing
        // its instance; null options give null. Kind 16 below does the same.
        22 -> (options as Map<String?, Any?>?)?.let { LinkedHashMap(it) }
        16 -> (options as Map<String?, Any?>?)?.let { LinkedHashMap(it) }
        else -> (target as TrackingEvent).buildExtraData(context, initialMap, options)
    }
}
