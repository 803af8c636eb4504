/*
 * Builds string-keyed analytics payloads for app events and routes them either to every registered
 * tracker (dispatchEvent, onSettings, onMessage) or only to the Snowplow tracker
 * (sendSnowplowEvent, sendEvent, forwardDeepLink). getInstance creates one shared instance from
 * the six companion trackers. initialize then sorts those trackers into role arrays, registers an
 * account listener and sends the first user properties. Most payloads start in buildScreenParams,
 * which adds the section and screen, the user context from consentManager and a deep link referrer
 * that setDeepLinkReferrer leaves pending and the next built payload consumes. Link-click events
 * pair a click bundle from buildSimpleLinkClickParams with a context map from the item's screen
 * source context. The Snowplow-only methods, setDeepLinkReferrer and updateConsentState depend on
 * fields that only initialize sets.
 */
package app.tracking4

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import analytics.events.DeepLinkEvent
import app.account.AccountStore
import app.account.AccountUtil
import app.account.UserState
import app.ads2.ContentEntry
import app.ads2.ContentWrapper
import app.install.entity.TrackerHolder
import app.breastfeeding.AccountsListener
import app.feed.model.Attachment
import app.consent.ConsentStateFactory
import app.consent.util.IntentActions
import app.consent2.CommonUtils as BaseTracker
import app.content.TrackingDataResolver
import app.consent3.ListenerManager
import app.error.MappingUtils
import app.log.CrashLog
import app.preferences.PreferencesAccess
import app.sync2.ProviderUtils
import app.tracking4.TrackingHelper.putIfNotEmpty
import com.lansano.otpublishers.headless.cmp.consent.a_2
import com.zennezo.WTEApplication
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.AdManager
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.utils.CalendarUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.ParcelableUriFilter
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.UrlUtils
import com.zennezo.utils.PregnancyWeek
import content.articles.Article
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

/**
 * Builds tracking payloads and dispatches application events to the registered trackers.
 */
@Suppress("UNCHECKED_CAST")
class TrackingManager(
    context: Context,
    vararg trackers: BaseTracker
) {

    /**
     * Application [Context].
     */
    val context: Context = context.applicationContext
    /**
     * Consent and user profile state used to fill the payloads.
     */
    val consentManager: a_2 = a_2(this.context, this)
    /**
     * Specified trackers.
     */
    val trackers: Array<out BaseTracker> = trackers
    /**
     * [Trackers] instances.
     */
    var tagTrackers: Array<Trackers>? = null
    /**
     * [SnowplowTracker] instance.
     */
    @JvmField
    var snowplowTracker: SnowplowTracker? = null
    /**
     * [ContentSubscription] instances.
     */
    var adapters: Array<ContentSubscription>? = null
    /**
     * [AppLaunchTracker] instances.
     */
    var sessionTrackers: Array<AppLaunchTracker>? = null
    /**
     * [ConsentListener] instances.
     */
    var listeners: Array<ConsentListener>? = null
    /**
     * First [AppLaunchTracker] instance.
     */
    var sessionTracker: AppLaunchTracker? = null
    /**
     * Current section name.
     */
    var currentSection: String? = null
    /**
     * Current screen name.
     */
    var currentScreen: String? = null
    /**
     * Consent state.
     */
    lateinit var consentState: ListenerManager

    /**
     * Updates the consent management data.
     *
     * @param statuses consent status data or null
     */
    fun updateConsentState(statuses: ContentWrapper?) {
        // checkMainThread runs before any state is touched. The consentManager field e is replaced
        // only when the new wrapper is a different object, so passing the same instance twice
        // leaves it as it is.
        TrackingHelper.checkMainThread()
        val consent = consentManager
        if (consent.e !== statuses) {
            consent.e = statuses
        }
        val state = consentState
        // A non-null wrapper counts as signed in and null as signed out. consentState is lateinit
        // and only initialize sets it, so calling this method earlier throws
        // UninitializedPropertyAccessException.
        val status = statuses != null
        // The flag is compared and written while holding the state's listenersLock, so code that
        // synchronizes on the same lock never sees a half-done update. The write is skipped when
        // the value is unchanged.
        synchronized(state.listenersLock) {
            if (state.currentSignInState != status) {
                state.currentSignInState = status
            }
        }
    }

    /**
     * Forwards an event to Snowplow.
     */
    fun sendEvent(
        event: String,
        bundle: HashMap<String, String?>,
        context: Map<String, String?>?
    ) {
        // The context map is passed first, then the event name, then the bundle. snowplowTracker
        // is the first SnowplowTracker that initialize found among the trackers. If there is none,
        // or initialize has not run, the !! throws NullPointerException.
        snowplowTracker!!.onEventData(
            context,
            event,
            bundle
        )
    }

    /**
     * Sends Mobile_ad_failed to Snowplow only when the remote config enables ad tracking and both
     * slot and container are non-empty; otherwise the call does nothing. screenId may be null and
     * is stored anyway.
     */
    fun trackMobileAdFailed(container: String?, slot: String?, screenId: String?) {
        if (RemoteConfigReader.getProvider(this.context).isAdsTrackingEnabled &&
            !TextUtils.isEmpty(slot) && !TextUtils.isEmpty(container)) {
            // This local map is the event bundle and shadows the class field context, which is why
            // the condition above names this.context. A LinkedHashMap keeps the keys in insertion
            // order: container, slot, screenId.
            val context: MutableMap<String, String?> = LinkedHashMap()
            context["container"] = container
            context["slot"] = slot
            context["screenId"] = screenId
            sendSnowplowEvent(
                event = "Mobile_ad_failed",
                bundle = context,
                context = null
            )
        }
    }

    /**
     * Sends a tap on the reconsent link as snowplow_link_click. The item's label is the element id
     * and the content is fixed. The context is the item's screen source context, with the form id
     * and the subsource overwritten by fixed reconsent values.
     */
    fun trackReconsentLinkClick(item: ContentItem, url: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = "update_state",
            targetUrl = url,
            elementTarget = "native",
            elementClasses = "button"
        )
        // toMutableMap builds a writable copy, which the next lines need because
        // buildSourceContextParams returns a read-only emptyMap when action2 is null. In that case
        // the context holds only the two keys set below.
        val payloadData = buildSourceContextParams(item.action2)
            .toMutableMap()
        payloadData["internal_form_id"] = "reconsent"
        payloadData["internal_subsource"] = "consent"
        // The subtype goes into the click bundle, not into the context map.
        linkClickParams["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = payloadData
        )
    }

    /**
     * Sends the add-child button tap with a fixed target and no element id. The context map is
     * rebuilt field by field from the item's action2 instead of through buildSourceContextParams.
     * internal_section receives the source's subSource rather than its section, and
     * internal_form_page repeats formId rather than formPage.
     */
    fun trackAddChildLinkClick(
        item: ContentItem,
        elementContent: String?,
        fallbackTactic: String?
    ) {
        val params = buildSimpleLinkClickParams(
            elementId = null,
            elementContent = elementContent,
            targetUrl = "apps.qualalia.com/add-child",
            elementTarget = "native",
            elementClasses = "button"
        )
        val source = item.action2
        var sourceId: String? = null
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        // With no source context every field stays null, and only the tactic built below carries a
        // value. Nothing is logged here, unlike in buildSourceContextParams.
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
        }
        // The tactic is the value ProviderUtils.firstNonEmpty picks from fallbackTactic and the
        // source tactic, prefixed with add_child_. A pick of home_card gives add_child_home_card,
        // and a null pick gives add_child_null because %s prints null as that text. Locale.US
        // keeps the result independent of the device locale.
        val formattedTactic = String.format(
            Locale.US,
            "add_child_%1\$s",
            ProviderUtils.firstNonEmpty(
                fallbackTactic,
                tactic
            )
        )
        // Capacity 11 is only an initial size hint for the HashMap and does not limit the number
        // of entries.
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            formattedTactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage,
            payloadData
        )
        params["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = payloadData
        )
    }

    /**
     * Tracks the topic item tap.
     */
    fun trackTopicItemTap(
        section: String?,
        screen: String?,
        videoPlacement: String?,
        article: Article?,
        entry: ContentEntry?
    ) {
        // The event is sent only when the article and the entry are each either absent or
        // displayable; a present, non-displayable one of either suppresses it. The content fields
        // are resolved from the entry, not from the article.
        if (isMissingOrInactive(article) && isMissingOrInactive(entry)) {
            val payloadData = buildContentParams(section, screen, videoPlacement, entry)
            // The article contributes only its subtitle, stored under Topic_pageID after the
            // content fields so that it sits at the end of the LinkedHashMap.
            if (article != null) {
                payloadData["Topic_pageID"] = article.subtitle
            }
            dispatchEvent(
                eventData = null,
                eventType = "Topic_item_tap",
                bundle = payloadData
            )
        }
    }

    /**
     * Follows the same flow as trackAddChildLinkClick and differs only in the fixed target and the
     * add_active_pregnancy_ tactic prefix; a picked tactic banner becomes
     * add_active_pregnancy_banner. subSource fills both internal_subsource and internal_section,
     * and formId fills both form keys.
     */
    fun trackAddPregnancyLinkClick(
        item: ContentItem,
        elementContent: String?,
        fallbackTactic: String?
    ) {
        val params = buildSimpleLinkClickParams(
            elementId = null,
            elementContent = elementContent,
            targetUrl = "apps.qualalia.com/add-pregnancy",
            elementTarget = "native",
            elementClasses = "button"
        )
        val source = item.action2
        var sourceId: String? = null
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
        }
        val formattedTactic = String.format(
            Locale.US,
            "add_active_pregnancy_%1\$s",
            ProviderUtils.firstNonEmpty(
                fallbackTactic,
                tactic
            )
        )
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            formattedTactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage,
            payloadData
        )
        params["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = payloadData
        )
    }

    /**
     * Tracks the poll answer tap.
     */
    fun trackPollClick(item: ContentItem, answer: String?, pollName: String?) {
        // The answer and the poll name both pass through sanitizeEventName, and the class is the
        // sanitized poll name after a poll_ prefix. The target is the literal n/a, so
        // buildSimpleLinkClickParams never logs a missing target for this event.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(answer),
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "poll_" + TrackingHelper.sanitizeEventName(pollName)
        )
        // The context argument is whatever MappingUtils.putAndGetKeys returns for the item, the
        // click bundle and the subtype key and value. Many of the link-click methods below end
        // with this same call.
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the symptom track tap.
     */
    fun trackSymptomTrack(item: ContentItem, name: String?, type: Int) {
        // type -1 adds no suffix, 0 adds accordion, 1 adds story, and any other type formats an
        // empty suffix that leaves a trailing underscore. If sanitizeEventName returns nausea,
        // type 0 gives track_nausea_accordion and type 5 gives track_nausea_.
        val elementId = if (type == -1) {
            String.format(
                Locale.US,
                "track_%1\$s",
                TrackingHelper.sanitizeEventName(name)
            )
        } else {
            String.format(
                Locale.US,
                "track_%1\$s_%2\$s",
                TrackingHelper.sanitizeEventName(name),
                if (type == 0) "accordion" else if (type == 1) "story" else ""
            )
        }
        // The target is the symptoms path appended to IntentActions.BASE_URI. The item's label
        // becomes the element id, and the string built above becomes the element content.
        val params = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementId,
            targetUrl = Uri.withAppendedPath(IntentActions.BASE_URI, "symptoms").toString(),
            elementTarget = "native",
            elementClasses = "common_symptoms"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = MappingUtils.putAndGetKeys(
                item,
                params,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks a simple link click with a sanitized element content.
     */
    fun trackSanitizedLinkClick(
        item: ContentItem, elementContent: String?,
        elementClasses: String?, targetUrl: String?
    ) {
        // Differs from trackLinkClickSimple only in running elementContent through
        // sanitizeEventName first. The target comes from the caller, so a null or empty targetUrl
        // is logged by buildSimpleLinkClickParams and then sent anyway.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = elementClasses
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks ad received.
     */
    fun trackMobileAdReceived(container: String?, slot: String?, screenId: String?) {
        // Uses the same gate as the other ad events: the remote config switch must be on and slot
        // and container must both be non-empty. creativeId and lineItemId are put with null
        // values, so both keys are present in a fixed position even though no value is known here.
        if (RemoteConfigReader.getProvider(this.context).isAdsTrackingEnabled &&
            !TextUtils.isEmpty(slot) && !TextUtils.isEmpty(container)) {
            val context: MutableMap<String, String?> = LinkedHashMap()
            context["container"] = container
            context["slot"] = slot
            context["creativeId"] = null
            context["lineItemId"] = null
            context["screenId"] = screenId
            sendSnowplowEvent(
                event = "Mobile_ad_received",
                bundle = context,
                context = null
            )
        }
    }

    /**
     * Tracks the hide ad tap.
     */
    fun trackHideAd(section: String?, screen: String?) {
        // This tap is not gated by the remote config switch, unlike the ad lifecycle events. It
        // goes to every tracker through dispatchEvent, with a screen payload that also consumes
        // any pending deep link referrer.
        dispatchEvent(
            eventData = null,
            eventType = "Tap_hide_ad",
            bundle = buildScreenParams(section, screen)
        )
    }

    /**
     * Tracks ad request.
     */
    fun trackMobileAdsRequest(container: String?, slot: String?, screenId: String?) {
        // Sends only container, slot and screenId, without the two null placeholders that the
        // received, tap and impression events carry. The Snowplow context is null.
        if (RemoteConfigReader.getProvider(this.context).isAdsTrackingEnabled &&
            !TextUtils.isEmpty(slot) && !TextUtils.isEmpty(container)) {
            val context: MutableMap<String, String?> = LinkedHashMap()
            context["container"] = container
            context["slot"] = slot
            context["screenId"] = screenId
            sendSnowplowEvent(
                "Mobile_ads_request",
                context,
                null
            )
        }
    }

    /**
     * Tracks ad tap.
     */
    fun trackMobileTapOnAds(container: String?, slot: String?, screenId: String?) {
        // Builds the same five-key bundle as trackMobileAdReceived, including the two null
        // placeholders, behind the same remote config and non-empty checks.
        if (RemoteConfigReader.getProvider(this.context).isAdsTrackingEnabled &&
            !TextUtils.isEmpty(slot) && !TextUtils.isEmpty(container)) {
            val context: MutableMap<String, String?> = LinkedHashMap()
            context["container"] = container
            context["slot"] = slot
            context["creativeId"] = null
            context["lineItemId"] = null
            context["screenId"] = screenId
            sendSnowplowEvent(
                "Mobile_tap_on_ads",
                context,
                null
            )
        }
    }

    /**
     * Tracks the app rating prompt click.
     */
    fun trackAppRatingPromptClick(item: ContentItem, elementContent: String?) {
        // The chosen prompt answer is sanitized before it becomes the element content. The class
        // app_rating_prompt and the n/a target are fixed.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "app_rating_prompt"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the tool icon click.
     */
    fun trackToolIconClick(item: ContentItem, elementContent: String?) {
        // elementContent is passed through unsanitized here, unlike in the rating prompt, so
        // callers must supply the final text.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementContent,
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "tool_icon"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the baby routine tap.
     */
    fun trackBabyRoutineTap(
        screen: String?,
        section: String?,
        bundle: HashMap<String, String?>
    ) {
        // The payload starts from buildScreenParams, so it also carries the user context and any
        // pending referrer before the routine keys are copied from the caller's bundle.
        val payloadData = buildScreenParams(
            section,
            screen
        )
        // These keys are always written: a key missing from bundle becomes an entry with a null
        // value. details is the only key skipped when it is empty.
        payloadData["routine_type"] = bundle["routine_type"]
        payloadData["time_of_event"] = bundle["time_of_event"]
        payloadData["action"] = bundle["action"]
        if (!TextUtils.isEmpty(bundle["details"])) {
            payloadData["details"] = bundle["details"]
        }
        payloadData["has_notes"] = bundle["has_notes"]
        payloadData["internal_tactic"] = bundle["internal_tactic"]
        // The payload has the same shape as those of the dispatchEvent callers, but it goes only
        // to Snowplow and has no context map.
        sendSnowplowEvent(
            "Baby_routine_tap",
            payloadData,
            null
        )
    }

    /**
     * Tracks the tracker log tap.
     */
    fun trackTrackerLogTap(
        screen: String?,
        section: String?,
        bundle: HashMap<String, String?>,
        ids: IntArray?
    ) {
        // Copies the same routine keys as trackBabyRoutineTap, then adds the symptom list and a
        // theme-suffixed tactic.
        val payloadData = buildScreenParams(
            section,
            screen
        )
        payloadData["routine_type"] = bundle["routine_type"]
        payloadData["time_of_event"] = bundle["time_of_event"]
        payloadData["action"] = bundle["action"]
        if (!TextUtils.isEmpty(bundle["details"])) {
            payloadData["details"] = bundle["details"]
        }
        payloadData["has_notes"] = bundle["has_notes"]
        // contentToString renders the ids as, for example, [3, 7]; a null array gives the text
        // null.
        payloadData["symptom_list"] = ids.contentToString()
        // The bundle tactic gets the theme appended, so log in dark mode becomes log_dark. A
        // missing tactic becomes null_dark or null_light, because string concatenation prints
        // null.
        payloadData["internal_tactic"] =
            bundle["internal_tactic"] +
                    "_" + themeName(CommonUtils.isDarkMode(context))
        sendSnowplowEvent(
            "Tracker_log__tap",
            payloadData,
            null
        )
    }

    /**
     * Sends Bookmark_discussion to every tracker with the section fixed to Community. archived is
     * a plain Boolean here, so Archived_status is always present as Archived or Active. Categories
     * are passed as null, so Group_category is never added.
     */
    fun trackBookmarkDiscussion(screen: String?, group: String?, discussion: String?, archived: Boolean) {
        dispatchEvent(eventData = null,
            eventType = "Bookmark_discussion",
            bundle = buildDiscussionParams(
                "Community", screen, group, discussion,
                null, archived
            )
        )
    }

    /**
     * Tracks the add TTC link click.
     */
    fun trackAddTtcLinkClick(item: ContentItem, fallbackTactic: String?) {
        // Uses the item's label as the element id and fixed element content, unlike the other add
        // flows, which pass a null id.
        val params = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = "I'm Trying to Conceive",
            targetUrl = "apps.qualalia.com/add-ttc",
            elementTarget = "native",
            elementClasses = "button"
        )
        val source = item.action2
        // section is assigned from sourceId in both branches, and sourceId is still null in the
        // else branch, so internal_section always receives the same value as internal_subsource.
        val section: String?
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        var sourceId: String? = null
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
            section = sourceId
        } else {
            section = sourceId
        }
        // The selected tactic gets the add_ttc_ prefix; a fallback dashboard that is picked yields
        // add_ttc_dashboard.
        val formattedTactic = String.format(
            Locale.US,
            "add_ttc_%1\$s",
            ProviderUtils.firstNonEmpty(fallbackTactic, tactic)
        )
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic", formattedTactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            section, payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage,
            payloadData
        )
        params["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = payloadData
        )
    }

    /**
     * Tracks the simple link click.
     */
    fun trackLinkClickSimple(
        item: ContentItem, elementClasses: String?,
        elementContent: String?, targetUrl: String?
    ) {
        // The generic link click: caller values pass through unchanged, the element target is
        // fixed to native and the item's label becomes the element id.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementContent,
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = elementClasses
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the click from widget on dashboard.
     */
    fun trackWidgetClick(
        activity: BaseMenuActivity,
        destinationFragment: BaseMenuActivity,
        elementContent: String?, elementClasses: String?,
        targetUrl: String?
    ) {
        // Records a dashboard widget tap. The context map comes from the user profile and the
        // destination, not from a source context. The user mode chooses the section and content
        // stage, and the tactic, page id and form id come from destinationFragment.action2.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = "widget",
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = elementClasses
        )
        // A dueDateOrDefault of Long.MIN_VALUE means there is no due date. In that case
        // EmptyPregnancyProgress.INSTANCE is used instead of a PregnancyTimeline built from the
        // due date and the current time.
        val profile = AccountUtil.getProfile(activity)
        val dueDate = profile.dueDateOrDefault
        val now = System.currentTimeMillis()
        val pregnancy: PregnancyProgress = if (dueDate != Long.MIN_VALUE) {
            PregnancyTimeline(
                dueDate,
                now
            )
        } else {
            EmptyPregnancyProgress.INSTANCE
        }
        var name: String? = null
        val adCs: String?
        val sectionName: String?
        when (profile.mode.ordinal) {
            // The branch is chosen by the enum ordinal. sendUserProperties names 5 pregnancy, 6
            // and 7 baby, 4 ttc and 3 healing, and the same ordinals pick the cases here; any
            // other ordinal leaves both the stage and the section null.
            5 -> {
                // currentWeek is integer-divided by 7 before clampWeek, so 93 becomes 13 and the
                // remainder is dropped.
                adCs = AdManager.buildContentStagePregnancyNoTrimester(
                    PregnancyWeek.clampWeek(pregnancy.currentWeek / 7)
                )
                sectionName = "preg"
            }

            6, 7 -> {
                // Months 0 to 35 are packed; from month 2 on only the month is kept. Below month
                // 2, whole weeks since the due date decide: more than 7 weeks packs (2, 0), and 0
                // weeks counts as 1. Month 1 with weeksSinceDueDate 30 gives 30/7 = 4, packed as
                // (0, 4); a value of 60 gives 8, packed as (2, 0).
                val pregnancyMonth =
                    pregnancy.currentMonth
                // Month and week packed into a single int (month in the high 16 bits)
                val packedAge: Int = if (pregnancyMonth in 0..35) {
                    if (pregnancyMonth >= 2) {
                        CalendarUtils.pack(pregnancyMonth, 0)
                    } else {
                        val weeks = pregnancy.weeksSinceDueDate / 7
                        if (weeks > 7) {
                            CalendarUtils.pack(2, 0)
                        } else {
                            CalendarUtils.pack(0, if (weeks == 0) 1 else weeks)
                        }
                    }
                } else {
                    // A month outside 0..35 gives CalendarUtils.UNSET, and that value is still unpacked
                    // below like any other.
                    CalendarUtils.UNSET
                }
                // shr 16 recovers the month from the high half and toShort().toInt() the
                // sign-extended low half. A value packed as (2, 0) calls
                // buildContentStageBabyJustMonth(2, 0).
                adCs = AdManager.buildContentStageBabyJustMonth(
                    packedAge shr 16,
                    packedAge.toShort().toInt()
                )
                sectionName = "baby"
            }

            // For ttc and healing the fixed name serves as both the content stage and the section.
            4 -> {
                adCs = "ttc"
                sectionName = adCs
            }

            3 -> {
                adCs = "healing"
                sectionName = adCs
            }

            else -> {
                adCs = null
                sectionName = adCs
            }
        }
        // destinationFragment.action2 may be null. Then the tactic, page id and form id stay null,
        // and only the fixed subsource and page type plus the mode-derived section and stage have
        // values.
        val pushScreen = destinationFragment.action2
        val pageId: String?
        val formId: String?
        if (pushScreen != null) {
            name = pushScreen.tactic
            pageId = pushScreen.pageId
            formId = pushScreen.formId
        } else {
            formId = null
            pageId = null
        }
        // internal_subsource is always widget and internal_page_type always feed, and
        // internal_form_page repeats formId.
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            "widget",
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            name,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sectionName,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            "feed",
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            adCs,
            payloadData
        )
        linkClickParams["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = payloadData
        )
    }

    /**
     * Tracks the recommended video tap.
     */
    fun trackRecommendedVideoTap(item: ContentItem, index: Int, recent: Boolean) {
        // The zero-based index is shifted to one-based before MappingUtils.concatIntAndString
        // combines it with video_tap_. A recent video then gets _new appended to that result.
        var elementId: String = MappingUtils.concatIntAndString(index + 1, "video_tap_")
        if (recent) {
            elementId += "_new"
        }
        val params = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementId,
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "recommended_videos"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = MappingUtils.putAndGetKeys(
                item,
                params,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks commerce tab tap.
     */
    fun trackCommerceTabTap(position: Int, tabAction: String?) {
        // The element id is the sanitized tab action after a commerce_module_tab_ prefix, and the
        // raw action becomes the content.
        val elementId = String.format(
            Locale.US,
            "commerce_module_tab_%1\$s", TrackingHelper.sanitizeEventName(tabAction)
        )
        // targetUrl carries the one-based tab position as text, so position 0 sends 1, and no
        // empty-target error is logged.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = elementId,
            elementContent = tabAction,
            targetUrl = (position + 1).toString(),
            elementTarget = "native",
            elementClasses = "button"
        )
        // Every context value is fixed for the commerce carousel. The form and stage keys are
        // passed null, so they add no values.
        val pageId = "app_commerce_carousel"
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            "commerce_module", payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            "tab",
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            "commerce",
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            "carousel",
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id", null,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page", null,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            null,
            payloadData
        )
        linkClickParams["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = payloadData
        )
    }

    /**
     * Tracks the expand collapse tap.
     */
    fun trackExpandCollapse(
        item: ContentItem,
        name: String?, beenExpanded: Boolean, type: Int
    ) {
        // beenExpanded chooses the expand_ or collapse_ prefix, and type chooses the suffix by the
        // same rule as trackSymptomTrack. Collapsing a sanitized cramps with type 1 gives
        // collapse_cramps_story; with type -1 it gives collapse_cramps.
        val elementId: String = if (type == -1) {
            String.format(
                Locale.US,
                if (beenExpanded) "expand_%1\$s" else "collapse_%1\$s",
                TrackingHelper.sanitizeEventName(name)
            )
        } else {
            String.format(
                Locale.US,
                if (beenExpanded) "expand_%1\$s_%2\$s" else "collapse_%1\$s_%2\$s",
                TrackingHelper.sanitizeEventName(name),
                if (type == 0) "accordion" else if (type == 1) "story" else ""
            )
        }
        // Positional arguments: element id, content, target, element target and classes, in the
        // same order as the named calls elsewhere.
        val params = buildSimpleLinkClickParams(
            item.label,
            elementId, "n/a", "native", "common_symptoms"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = MappingUtils.putAndGetKeys(
                item,
                params,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the read more tap.
     */
    fun trackReadMore(item: ContentItem, name: String?, type: Int) {
        // Uses the same suffix rule as trackSymptomTrack: -1 none, 0 accordion, 1 story, and any
        // other type an empty suffix with a trailing underscore. A sanitized cramps with type 0
        // gives read_more_cramps_accordion.
        val elementId: String = if (type == -1) {
            String.format(
                Locale.US,
                "read_more_%1\$s",
                TrackingHelper.sanitizeEventName(name)
            )
        } else {
            String.format(
                Locale.US,
                "read_more_%1\$s_%2\$s",
                TrackingHelper.sanitizeEventName(name),
                if (type == 0) "accordion" else if (type == 1) "story" else ""
            )
        }
        val params = buildSimpleLinkClickParams(
            item.label,
            elementId,
            "n/a",
            "native",
            "common_symptoms"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = MappingUtils.putAndGetKeys(
                item,
                params,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks post tap from the community module.
     */
    fun trackCommunityPostTap(item: ContentItem, moduleName: String?, index: Int) {
        // Builds moduleName_tap_post_N with a one-based N, so a sanitized module name feed and
        // index 0 give feed_tap_post_1.
        val elementId = String.format(
            Locale.US,
            "%1\$s_tap_post_%2\$s", TrackingHelper.sanitizeEventName(moduleName),
            index + 1
        )
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementId,
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "community_module"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the deep link received from a client app.
     *
     * @param link     deep link
     * @param referrer referrer link
     */
    fun trackDeepLink(link: Uri?, referrer: Uri?) {
        // Nothing is sent when there is no link or when ParcelableUriFilter.isIgnored flags the
        // referrer. This payload has no section or screen and does not consume the pending
        // referrer. The user context goes in first, so its keys precede URL in the LinkedHashMap.
        if (link != null && !ParcelableUriFilter.isIgnored(referrer)) {
            val payloadData = LinkedHashMap<String, String?>()
            putUserContext(payloadData)
            putIfNotEmpty(
                "URL",
                link.toString(),
                payloadData
            )
            // A null referrer adds no Deep_link_referrer key.
            referrer?.run {
                putIfNotEmpty(
                    "Deep_link_referrer",
                    toString(),
                    payloadData
                )
            }
            dispatchEvent(
                eventData = null,
                eventType = "Deep_link_received",
                bundle = payloadData
            )
        }
    }

    /**
     * Tracks the deleted entries.
     *
     * @param type entry type
     */
    fun trackDelete(type: Int, section: String?, screen: String?) {
        // Types 9 to 14 map to the journal delete events. Every other type is sent as
        // Delete_feeding, so this method always dispatches an event.
        val payloadData = buildScreenParams(section, screen)
        val eventType = when (type) {
            9 -> "Delete_journal_symptoms_session"
            10 -> "Delete_journal_custom_session"
            11 -> "Delete_journal_memory_session"
            12 -> "Delete_journal_medication_session"
            13 -> "Delete_journal_baby_kicks_session"
            14 -> "Delete_journal_weight_session"
            else -> "Delete_feeding"
        }
        dispatchEvent(
            eventData = null,
            eventType = eventType,
            bundle = payloadData
        )
    }

    /**
     * Tracks an entry added from a timeline (JournalTimelineCallbacks): the save event of its
     * type, under the names the entry editors send (BaseFeedingEditFragment's save button).
     *
     * @param type entry type
     */
    fun trackActivityAdded(type: Int, section: String?, screen: String?) {
        // activitySaveEvent returns null for a type outside 1 to 14, and the elvis return then
        // ends the call without building a payload or dispatching.
        val eventType = activitySaveEvent(type, false) ?: return
        dispatchEvent(
            eventData = null,
            eventType = eventType,
            bundle = buildScreenParams(section, screen)
        )
    }

    /**
     * Tracks an entry changed from a timeline (FeedingItemCallbacks): the update event of its
     * type, under the names the entry editors send in edit mode.
     *
     * @param type entry type
     */
    fun trackActivityUpdated(type: Int, section: String?, screen: String?) {
        // Uses the same mapping with update set to true, so type 4 sends Update_diaper_session;
        // unknown types send nothing.
        val eventType = activitySaveEvent(type, true) ?: return
        dispatchEvent(
            eventData = null,
            eventType = eventType,
            bundle = buildScreenParams(section, screen)
        )
    }

    /** The save (or, with [update], the update) event of entry type 1-14; null for other types. */
    private fun activitySaveEvent(type: Int, update: Boolean): String? {
        // Type 1 is the only save name that does not mirror its update name: it saves as
        // Save_manual_breastfeeding and updates as Update_breastfeeding.
        return when (type) {
            1 -> if (update) "Update_breastfeeding" else "Save_manual_breastfeeding"
            2 -> if (update) "Update_bottle_feeding" else "Save_bottle_feeding"
            3 -> if (update) "Update_pump_session" else "Save_pump_session"
            4 -> if (update) "Update_diaper_session" else "Save_diaper_session"
            5 -> if (update) "Update_baby_sleep_session" else "Save_baby_sleep_session"
            6 -> if (update) "Update_baby_custom_session" else "Save_baby_custom_session"
            7 -> if (update) "Update_tummy_time_session" else "Save_tummy_time_session"
            8 -> if (update) "Update_food_session" else "Save_food_session"
            9 -> if (update) "Update_journal_symptoms_session" else "Save_journal_symptoms_session"
            10 -> if (update) "Update_journal_custom_session" else "Save_journal_custom_session"
            11 -> if (update) "Update_journal_memory_session" else "Save_journal_memory_session"
            12 -> if (update) "Update_journal_medication_session" else "Save_journal_medication_session"
            13 -> if (update) "Update_journal_baby_kicks_session" else "Save_journal_baby_kicks_session"
            14 -> if (update) "Update_journal_weight_session" else "Save_journal_weight_session"
            else -> null
        }
    }

    /**
     * Fans an event out to every tracker passed to the constructor, in constructor order; for the
     * getInstance instance, these are the six companion trackers in the order getInstance passes
     * them. checkMainThread runs before any tracker is called.
     */
    fun dispatchEvent(
        eventData: Any?,
        eventType: String?,
        bundle: HashMap<String, String?>?
    ) {
        TrackingHelper.checkMainThread()
        for (tracker in trackers) {
            tracker.onEventData(eventData, eventType, bundle)
        }
    }

    /**
     * Tracks the week navigation tap.
     */
    fun trackWeekNavigation(item: ContentItem, elementContent: String?) {
        // week_navigation is the fixed class, and the caller's content is used unsanitized.
        val linkClickParams = buildSimpleLinkClickParams(
            item.label,
            elementContent, "n/a", "native", "week_navigation"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the data edit tap for edit date.
     *
     * @param type edit item type
     */
    fun trackDateEditTap(type: Int, section: String?, screen: String?) {
        // Uses the same 1 to 14 type numbering as activitySaveEvent. Any other type returns before
        // buildScreenParams runs, so the pending referrer is left in place.
        val eventName = when (type) {
            1 -> "Breastfeeding_date_edit_tap"
            2 -> "Bottle_date_edit_tap"
            3 -> "Pump_date_edit_tap"
            4 -> "Diaper_date_edit_tap"
            5 -> "Baby_sleep_date_edit_tap"
            6 -> "Baby_custom_date_edit_tap"
            7 -> "Tummy_time_date_edit_tap"
            8 -> "Food_date_edit_tap"
            9 -> "Journal_symptoms_date_edit_tap"
            10 -> "Journal_custom_date_edit_tap"
            11 -> "Journal_memory_date_edit_tap"
            12 -> "Journal_medication_date_edit_tap"
            13 -> "Journal_baby_kicks_date_edit_tap"
            14 -> "Journal_weight_date_edit_tap"
            else -> return
        }
        dispatchEvent(
            eventData = null,
            eventType = eventName,
            bundle = buildScreenParams(section, screen)
        )
    }

    /**
     * Tracks the data edit tap for edit time.
     *
     * @param type edit item type
     */
    fun trackTimeEditTap(type: Int, section: String?, screen: String?) {
        // Mirrors trackDateEditTap with _time_edit_tap names; type 7 gives
        // Tummy_time_time_edit_tap.
        val eventName = when (type) {
            1 -> "Breastfeeding_time_edit_tap"
            2 -> "Bottle_time_edit_tap"
            3 -> "Pump_time_edit_tap"
            4 -> "Diaper_time_edit_tap"
            5 -> "Baby_sleep_time_edit_tap"
            6 -> "Baby_custom_time_edit_tap"
            7 -> "Tummy_time_time_edit_tap"
            8 -> "Food_time_edit_tap"
            9 -> "Journal_symptoms_time_edit_tap"
            10 -> "Journal_custom_time_edit_tap"
            11 -> "Journal_memory_time_edit_tap"
            12 -> "Journal_medication_time_edit_tap"
            13 -> "Journal_baby_kicks_time_edit_tap"
            14 -> "Journal_weight_time_edit_tap"
            else -> return
        }
        dispatchEvent(
            eventData = null,
            eventType = eventName,
            bundle = buildScreenParams(section, screen)
        )
    }

    /**
     * A generic list click in which the caller chooses the element target and classes. The content
     * is sanitized and the target is always n/a.
     */
    fun trackListItemClick(item: ContentItem, elementContent: String?, elementClasses: String?, elementTarget: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = "n/a",
            elementTarget = elementTarget,
            elementClasses = elementClasses
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks click on the In-App message.
     */
    fun trackInAppMessageClick(
        item: ContentItem,
        label: String?,
        clickType: String?,
        targetUrl: String?
    ) {
        // The click type becomes the element target instead of the usual native, and the label is
        // passed unsanitized.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = label,
            targetUrl = targetUrl,
            elementTarget = clickType,
            elementClasses = "in_app_message"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Sends Join_group to every tracker with no discussion and no archived status, through
     * buildDiscussionParams. Only the first category's name is reported.
     */
    fun trackJoinGroup(
        section: String?,
        screen: String?,
        group: String?,
        categories: Array<Attachment>?
    ) {
        dispatchEvent(
            eventData = null,
            eventType = "Join_group",
            bundle = buildDiscussionParams(section, screen, group, null,
                categories, null)
        )
    }

    /**
     * The context map is rebuilt from action2 as in the add-child flow, but the tactic is used as
     * it stands, with no prefix and no fallback.
     */
    fun trackSymptomConfirmation(
        item: ContentItem, targetUrl: String?,
        elementContent: String?
    ) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "symptom_confirmation"
        )
        val source = item.action2
        var sourceId: String? = null
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
        }
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId, payloadData
        )
        putIfNotEmpty(
            "internal_tactic", tactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sourceId, payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category, payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId, payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId, payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId, payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage, payloadData
        )
        linkClickParams["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = payloadData
        )
    }

    /**
     * Tracks the widget promo click.
     */
    fun trackWidgetPromoClick(module: ContentItem, elementContent: String?) {
        // module supplies both the element id and the value handed to putAndGetKeys.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = module.label,
            elementContent = elementContent,
            targetUrl = "n/a",
            elementTarget = "native",
            elementClasses = "widget_promo"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                module,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Reports acceptance of a suggested email correction. The item's link is the target, and its
     * source context is copied with internal_form_id replaced by email_typo. When action2 is null,
     * that key is the only entry in the context, after the error buildSourceContextParams logs.
     */
    fun trackEmailSuggestionAccept(listItem: ContentItem) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = listItem.label,
            elementContent = "accept_email_suggestion",
            targetUrl = listItem.link,
            elementTarget = "native",
            elementClasses = "button"
        )
        val payloadData = buildSourceContextParams(listItem.action2)
            .toMutableMap()
        payloadData["internal_form_id"] = "email_typo"
        linkClickParams["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = payloadData
        )
    }

    /**
     * Tracks the my journal promo item tap.
     */
    fun trackMyJournalPromoClick(item: ContentItem, targetUrl: String?, elementContent: String?) {
        // The caller supplies the target, and the content is sent unsanitized under the
        // my_journal_promo class.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementContent,
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "my_journal_promo"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * The value is empty in two cases: no AppLaunchTracker was found by initialize, or its
     * leadSourceStore is null.
     */
    val appSessionId: String
        /**
         * Returns the id of the application session, creating it when missing.
         */
        get() {
            val tracker = sessionTracker
            if (tracker != null) {
                // The read-then-create step runs under AppLaunchTracker.LOCK, so concurrent
                // callers share one UUID instead of each storing their own.
                synchronized(AppLaunchTracker.LOCK) {
                    val store = tracker.leadSourceStore ?: return ""
                    var sessionId = store.getValue("com.zennezo.tracking.APP_SESSION_UID") as String?
                    if (TextUtils.isEmpty(sessionId)) {
                        sessionId = UUID.randomUUID().toString()
                        // putValue takes the value first and the key second, the reverse of how
                        // the key is read above.
                        store.putValue(sessionId, "com.zennezo.tracking.APP_SESSION_UID")
                    }
                    // sessionId was either read non-empty or just assigned, so the !! here has a
                    // value.
                    return sessionId!!
                }
            }
            return ""
        }

    /**
     * Continues only for an article that isMissingOrInactive accepts. The source is written into
     * article.detail.description before the payload is built, and the change stays on the caller's
     * Article afterwards. The screen is fixed to Native_article.
     */
    fun trackContentView(section: String?, source: String?, article: Article?) {
        if (!isMissingOrInactive(article))
            return
        article!!.detail.description = source
        dispatchEvent(
            eventData = null,
            eventType = "Content_view",
            bundle = buildContentParams(section, "Native_article",
                null, article)
        )
    }

    /**
     * Tracks content opt in tap.
     */
    fun trackOptInToggle(item: ContentItem, elementContent: String, isChecked: Boolean) {
        // The toggle state becomes a suffix: a checked newsletter gives newsletter-opt-in and an
        // unchecked one newsletter-opt-out. The target is TrackingUrls.OPT_IN_TARGET_URL.
        val linkClickParams = buildSimpleLinkClickParams(
            item.label,
            elementContent + if (isChecked) "-opt-in" else "-opt-out",
            TrackingUrls.OPT_IN_TARGET_URL, "native", "toggle"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Exposes the screen stored by setCurrentScreen2 only while WTEApplication.sStrictMode is set;
     * otherwise it reads null, even after a valid call.
     */
    val screen: String?
        get() = if (WTEApplication.sStrictMode) {
            currentScreen
        } else {
            null
        }

    /**
     * Tracks the profile selector tap.
     */
    fun trackProfileSelectorTap(item: ContentItem, elementContent: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            item.label, TrackingHelper.sanitizeEventName(elementContent),
            "n/a", "native", "profile_selector"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Follows the same rule as screen: the stored section is visible only while
     * WTEApplication.sStrictMode is set.
     */
    val section: String?
        get() = if (WTEApplication.sStrictMode) {
            currentSection
        } else {
            null
        }

    /**
     * Tracks the promo tap.
     */
    fun trackPromoTap(item: ContentItem, type: Int) {
        // Only types 1, 4, 5, 9, 11, 13 and 14 name a promo; other types send an empty content
        // string. The target comes from NativeArticleFragment.getFeedingUri for the same type, and
        // a null there becomes a null targetUrl, which buildSimpleLinkClickParams logs.
        val elementContent: String = when (type) {
            1 -> "brt_feeding_promo"
            9 -> "my_journal_symptoms_promo"
            11 -> "my_journal_milestone_promo"
            4 -> "brt_diapering_promo"
            5 -> "brt_sleep_promo"
            13 -> "my_journal_kick_promo"
            14 -> "my_journal_weight_promo"
            else -> ""
        }
        val linkClickParams = buildSimpleLinkClickParams(
            item.label,
            elementContent,
            NativeArticleFragment.getFeedingUri(type)?.toString(),
            "native",
            "promo"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Tracks the recently viewed item tap.
     */
    fun trackRecentlyViewedTap(item: ContentItem, elementContent: String?, targetUrl: String?) {
        // The content is sanitized, and the target comes from the caller under the recently_viewed
        // class.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = TrackingHelper.sanitizeEventName(elementContent),
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "recently_viewed"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Builds the section and screen payload completed with the user context.
     * The pending deep link referrer is added once and then cleared.
     */
    fun buildScreenParams(section: String?, screen: String?): LinkedHashMap<String, String?> {
        // Keys enter the LinkedHashMap in a fixed order: Section, Screen, the pending referrer,
        // then the user context.
        val payloadData = LinkedHashMap<String, String?>()
        putIfNotEmpty("Section", section, payloadData)
        putIfNotEmpty("Screen", screen, payloadData)
        val consent = consentManager
        // Every builder that starts here, including buildDiscussionParams, buildContentParams,
        // buildProductParams and buildVideoParams, consumes the referrer in the same way.
        // Whichever event builds its payload first after setDeepLinkReferrer carries it.
        putIfNotEmpty("Deep_link_referrer", consent.h as String?, payloadData)
        consent.h = null
        putUserContext(payloadData)
        return payloadData
    }

    /**
     * Tracks the ad impression record.
     */
    fun trackMobileRecordImpression(container: String?, slot: String?, screenId: String?) {
        // Gated like the other ad events, and sent with the same five keys as
        // trackMobileAdReceived.
        if (RemoteConfigReader.getProvider(this.context).isAdsTrackingEnabled &&
            !TextUtils.isEmpty(slot) && !TextUtils.isEmpty(container)) {
            val context: MutableMap<String, String?> = LinkedHashMap()
            context["container"] = container
            context["slot"] = slot
            context["creativeId"] = null
            context["lineItemId"] = null
            context["screenId"] = screenId
            sendSnowplowEvent(
                "Mobile_record_impression",
                context,
                null
            )
        }
    }

    /**
     * Extends the screen payload with community fields: Group and Discussion, the name of the
     * first category only when the array is non-empty, and Archived_status only when archived is
     * non-null. trackJoinGroup passes a null archived, so its payload has no status key.
     */
    fun buildDiscussionParams(
        section: String?,
        screen: String?,
        group: String?,
        discussion: String?,
        categories: Array<Attachment>?,
        archived: Boolean?
    ): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams(section, screen)
        putIfNotEmpty("Group", group, payloadData)
        putIfNotEmpty("Discussion", discussion, payloadData)
        if (categories != null && categories.isNotEmpty()) {
            putIfNotEmpty("Group_category", categories[0].name, payloadData)
        }
        if (archived != null) {
            payloadData["Archived_status"] = if (archived) "Archived" else "Active"
        }
        return payloadData
    }

    /**
     * Tracks the registry builder carousel tap.
     */
    fun trackRegistryCarouselClick(item: ContentItem, targetUrl: String?, elementContent: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = "registry_builder_carousel",
            elementContent = elementContent,
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "button"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Extends the screen payload with the content fields resolved from data, a timestamp and the
     * child values. Because it goes through buildScreenParams, it also consumes any pending deep
     * link referrer.
     */
    fun buildContentParams(
        section: String?,
        screen: String?,
        videoPlacement: String?,
        data: Any?
    ): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams(section, screen)
        putContentFields(data, videoPlacement, payloadData)
        // The timestamp is milliseconds divided by 10, that is, hundredths of a second; 12345 ms
        // gives 1234.
        putIfNotEmpty("Timestamp", (System.currentTimeMillis() / 10L).toString(), payloadData)
        val consent = consentManager
        // The same two consentManager values are written twice, under Childid/Childbd and
        // Childid1/Childbd1, so both pairs of keys carry identical values.
        putIfNotEmpty("Childid", consent.i(), payloadData)
        putIfNotEmpty("Childbd", consent.j(), payloadData)
        putIfNotEmpty("Childid1", consent.i(), payloadData)
        putIfNotEmpty("Childbd1", consent.j(), payloadData)
        return payloadData
    }

    /**
     * Tracks the registry builder product category tap.
     */
    fun trackRegistryCategoryClick(item: ContentItem, targetUrl: String?, elementContent: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = "registry_builder_product_category",
            elementContent = elementContent,
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "button"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Builds a product payload on top of the screen payload. A null article or product skips its
     * keys. A negative position such as -1 leaves Position out, while 0 is reported as 0.
     */
    fun buildProductParams(
        section: String?,
        screen: String?,
        adUnitId: String?,
        article: Article?,
        product: ContentItem2?,
        displayFormat: String?,
        servedSource: String?,
        position: Int
    ): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams(section, screen)
        putIfNotEmpty("Ad_unitID", adUnitId, payloadData)
        if (article != null) {
            putIfNotEmpty("PageID", article.subtitle, payloadData)
        }
        if (product != null) {
            putIfNotEmpty("Product_name", product.name, payloadData)
            putIfNotEmpty("Product_ID", product.id, payloadData)
            putIfNotEmpty("Clickthrough_URL", product.url, payloadData)
        }
        putIfNotEmpty("Product_displayformat", displayFormat, payloadData)
        putIfNotEmpty("Served_source", servedSource, payloadData)
        if (position >= 0) {
            putIfNotEmpty("Position", position.toString(), payloadData)
        }
        return payloadData
    }

    /**
     * Tracks the registry builder quiz tap.
     */
    fun trackRegistryQuizClick(item: ContentItem, targetUrl: String?, elementContent: String?) {
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = "registry_builder_quiz",
            elementContent = elementContent,
            targetUrl = targetUrl,
            elementTarget = "native",
            elementClasses = "button"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Section and screen are both fixed to Search, so only the search method varies between calls.
     */
    fun buildSearchParams(searchMethod: String?): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams("Search", "Search")
        putIfNotEmpty("Search_method", searchMethod, payloadData)
        return payloadData
    }

    /**
     * Mirrors trackBookmarkDiscussion under the Remove_bookmark event, again always with
     * Archived_status and the Community section.
     */
    fun trackRemoveBookmark(screen: String?, group: String?, discussion: String?, archived: Boolean) {
        dispatchEvent(eventData = null,
            eventType = "Remove_bookmark",
            bundle = buildDiscussionParams(
                "Community", screen, group, discussion,
                null, archived
            )
        )
    }

    /**
     * Adds only the planned conception method to the screen payload.
     */
    fun buildConceptionParams(section: String?, screen: String?, conceptionMethod: String?): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams(section, screen)
        putIfNotEmpty("Planned_conception_method", conceptionMethod, payloadData)
        return payloadData
    }

    /**
     * Uses the same source-context copying as the add flows, with the report_loss_v2_ prefix; a
     * picked tactic menu yields report_loss_v2_menu.
     */
    fun trackReportLossLinkClick(
        item: ContentItem,
        elementContent: String?,
        fallbackTactic: String?
    ) {
        val params = buildSimpleLinkClickParams(
            elementId = null,
            elementContent = elementContent,
            targetUrl = "apps.qualalia.com/report-loss",
            elementTarget = "native",
            elementClasses = "button"
        )
        val source = item.action2
        var sourceId: String? = null
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
        }
        val formattedTactic = String.format(
            Locale.US,
            "report_loss_v2_%1\$s",
            ProviderUtils.firstNonEmpty(
                fallbackTactic,
                tactic
            )
        )
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            formattedTactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage,
            payloadData
        )
        params["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = payloadData
        )
    }

    /**
     * The caller-supplied video settings go in first; the title, video id and page id then come
     * from TrackingDataResolver.resolve(entry). These video keys are not gated by
     * enableHiAnalytics, unlike in putContentFields.
     */
    fun buildVideoParams(
        section: String?,
        screen: String?,
        videoPlacement: String?,
        audioMuted: String?,
        initiation: String?,
        captions: String?,
        entry: ContentEntry?
    ): LinkedHashMap<String, String?> {
        val payloadData = buildScreenParams(section, screen)
        putIfNotEmpty("Video_placement", videoPlacement, payloadData)
        putIfNotEmpty("Video_audio_muted", audioMuted, payloadData)
        putIfNotEmpty("Video_initiation", initiation, payloadData)
        putIfNotEmpty("Video_captions", captions, payloadData)
        val dataSource = TrackingDataResolver.resolve(entry)
        putIfNotEmpty("Video_title", dataSource.videoTitle, payloadData)
        putIfNotEmpty("VideoID", dataSource.videoId, payloadData)
        putIfNotEmpty("PageID", dataSource.pageId, payloadData)
        return payloadData
    }

    /**
     * Sends fixed content report-birth with no element id. The tactic gets the report_birth_
     * prefix, and the context is copied field by field from action2.
     */
    fun trackReportBirthLinkClick(
        item: ContentItem,
        fallbackTactic: String?
    ) {
        val params = buildSimpleLinkClickParams(
            elementId = null,
            elementContent = "report-birth",
            targetUrl = "apps.qualalia.com/report-birth",
            elementTarget = "native",
            elementClasses = "button"
        )
        val source = item.action2
        var sourceId: String? = null
        var tactic: String? = null
        var category: String? = null
        var pageId: String? = null
        var formId: String? = null
        var contentStage: String? = null
        if (source != null) {
            sourceId = source.subSource
            tactic = source.tactic
            category = source.pageType
            pageId = source.pageId
            formId = source.formId
            contentStage = source.contentStage
        }
        val formattedTactic = String.format(
            Locale.US,
            "report_birth_%1\$s",
            ProviderUtils.firstNonEmpty(
                fallbackTactic,
                tactic
            )
        )
        val payloadData = HashMap<String, String?>(11)
        putIfNotEmpty(
            "internal_subsource",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_tactic",
            formattedTactic,
            payloadData
        )
        putIfNotEmpty(
            "internal_section",
            sourceId,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_type",
            category,
            payloadData
        )
        putIfNotEmpty(
            "internal_page_id",
            pageId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_id",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_form_page",
            formId,
            payloadData
        )
        putIfNotEmpty(
            "internal_content_stage_name",
            contentStage,
            payloadData
        )
        params["Link_click_subtype"] = "link_click_simple"
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = params,
            context = payloadData
        )
    }

    /**
     * Tracks the resource tap.
     */
    fun trackResourceTap(section: String?, screen: String?, title: String?, article: Article?) {
        // The displayability check runs before buildScreenParams, so a skipped event leaves the
        // pending referrer in place. dispatchResourceTap repeats the check for callers that reach
        // it directly.
        if (!isMissingOrInactive(article))
            return
        dispatchResourceTap(title, article, buildScreenParams(section, screen))
    }

    /**
     * Requires initialize to have found a SnowplowTracker; otherwise the !! throws.
     */
    fun flush() {
        snowplowTracker!!.flush()
    }

    /**
     * Adds Title and Article_pageID to the caller's map in place, so the passed map keeps these
     * keys after the call. A non-displayable article returns before any change.
     */
    fun dispatchResourceTap(title: String?, article: Article?, payloadData: LinkedHashMap<String, String?>) {
        if (!isMissingOrInactive(article))
            return
        putIfNotEmpty("Title", title, payloadData)
        if (article != null) {
            payloadData["Article_pageID"] = article.subtitle
        }
        dispatchEvent(
            eventData = null,
            eventType = "Resource_tap",
            bundle = payloadData
        )
    }

    /**
     * Initializes the trackers.
     */
    fun initialize(context: Context) {
        // consentState is set first because updateConsentState reads this lateinit field and fails
        // until it is set.
        consentState = ConsentStateFactory.create(context)
        // Each role array comes from the same constructor trackers through
        // TrackingHelper.filterInstances and is cast to the requested type, so one tracker object
        // can fill several roles.
        tagTrackers = TrackingHelper.filterInstances(
            trackers,
            Trackers::class.java
        ) as Array<Trackers>
        adapters = TrackingHelper.filterInstances(
            trackers,
            ContentSubscription::class.java
        ) as Array<ContentSubscription>
        // The first SnowplowTracker wins. If there is none, snowplowTracker stays null, and every
        // Snowplow-only method later fails at its !!.
        var found: BaseTracker? = null
        for (checkTracker in trackers) {
            if (SnowplowTracker::class.java.isInstance(checkTracker)) {
                found = checkTracker
                break
            }
        }
        snowplowTracker = found as SnowplowTracker?
        val launchTrackers = TrackingHelper.filterInstances(
            trackers,
            AppLaunchTracker::class.java
        ) as Array<AppLaunchTracker>
        // sessionTracker is the first AppLaunchTracker, or null when there is none; appSessionId
        // then returns an empty string.
        sessionTracker = (if (launchTrackers.isNotEmpty()) launchTrackers[0] else null)
        // Repeats the same filtering; this array is the one setDeepLinkReferrer iterates.
        sessionTrackers = TrackingHelper.filterInstances(
            trackers,
            AppLaunchTracker::class.java
        ) as Array<AppLaunchTracker>
        listeners = TrackingHelper.filterInstances(
            trackers,
            ConsentListener::class.java
        ) as Array<ConsentListener>
        val consent = consentManager
        (consent.b as AccountStore).registerListener(consent.j as AccountsListener)
        // Lifecycle INIT reaches all trackers before the first user properties are sent.
        TrackingHelper.dispatchLifecycle(context, trackers, LifecycleEvent.INIT)
        sendUserProperties()
    }

    /**
     * Tracks the retailer carousel tap.
     */
    fun trackRetailerCarouselTap(section: String?, screen: String?, title: String?, article: Article?) {
        // Applies the same check and fields as dispatchResourceTap, under the
        // Products_retailercarousel_tap event.
        if (!isMissingOrInactive(article))
            return
        val payloadData = buildScreenParams(section, screen)
        putIfNotEmpty("Title", title, payloadData)
        if (article != null) {
            payloadData["Article_pageID"] = article.subtitle
        }
        dispatchEvent(
            eventData = null,
            eventType = "Products_retailercarousel_tap",
            bundle = payloadData
        )
    }

    /**
     * Tracks the reconsent button click.
     */
    fun trackReconsentButtonClick(item: ContentItem, elementContent: String?) {
        // The target is fixed to the reconsent path, and the caller's content is sent unsanitized.
        val linkClickParams = buildSimpleLinkClickParams(
            elementId = item.label,
            elementContent = elementContent,
            targetUrl = "apps.qualalia.com/reconsent",
            elementTarget = "native",
            elementClasses = "button"
        )
        sendSnowplowEvent(
            event = "snowplow_link_click",
            bundle = linkClickParams,
            context = MappingUtils.putAndGetKeys(
                item,
                linkClickParams,
                "Link_click_subtype",
                "link_click_simple"
            )
        )
    }

    /**
     * Sends the current user properties to all trackers.
     */
    fun sendUserProperties() {
        val consent = consentManager
        val payloadData = LinkedHashMap<String, String?>()
        // When consent.m() is false, both user ids are null and DAA_Optout is optout; every other
        // property is still computed.
        val trackingEnabled = consent.m()
        val userId: String?
        val corsicaId: String?
        if (trackingEnabled) {
            val userProfile = consent.h()
            // -1 marks an absent account, so a user id of -1 is never reported; a user without an
            // account gets null.
            val uid = if (userProfile.hasAccount()) {
                userProfile.userId
            } else -1L
            userId = if (uid == -1L) null else uid.toString()
            val accountProfile = consent.h()
            corsicaId = if (accountProfile.hasAccount()) accountProfile.userUid else null
        } else {
            userId = null
            corsicaId = null
        }
        // Every property is handed to consentManager.n together with payloadData, in a fixed
        // order.
        consent.n(payloadData, "DAA_Optout", if (trackingEnabled) "optin" else "optout")
        consent.n(payloadData, "Userid", userId)
        consent.n(payloadData, "Userid_corsica", corsicaId)
        // The same value feeds Duedate and, further down, Childbd1.
        val dueDate = consent.j()
        consent.n(payloadData, "Duedate", dueDate)
        val pregnancyInfo = consent.k()
        consent.n(payloadData, "pDay", pregnancyInfo.day)
        consent.n(payloadData, "pWeek", pregnancyInfo.week)
        consent.n(payloadData, "pTrimester", pregnancyInfo.trimester)
        // Ordinals 2 to 7 get a mode name, with 6 and 7 both named baby; any other ordinal gives
        // null. putUserContext and trackStageDetailWebviewScreenView use the same table.
        val userMode = when (consent.h().mode.ordinal) {
            2 -> "no pregnancy"
            3 -> "healing"
            4 -> "ttc"
            5 -> "pregnancy"
            6, 7 -> "baby"
            else -> null
        }
        consent.n(payloadData, "Appmode", userMode)
        consent.n(payloadData, "Babyage_days", pregnancyInfo.babyAgeDays)
        consent.n(payloadData, "Babyage_weeks", pregnancyInfo.babyAgeWeeks)
        consent.n(payloadData, "Relationship_to_child", consent.l())
        consent.n(payloadData, "Childid1", consent.i())
        val childProfile = consent.h()
        consent.n(
            payloadData,
            "Childid1_corsica",
            if (childProfile.hasAccount()) childProfile.getString("ach_suid", null) else null
        )
        consent.n(payloadData, "Childbd1", dueDate)
        val appContext = consent.a as Context
        // An empty user segment from the remote config is turned into null.
        val userSegment = RemoteConfigReader.getProvider(appContext).userSegment
        consent.n(payloadData, "usersegment", if (TextUtils.isEmpty(userSegment)) null else userSegment)
        // -1 is the default when the preference is absent. -1, 4 and 6 report Enabled, and every
        // other stored value reports Disabled.
        val notificationStatus = PreferencesAccess.getPreferences(appContext).getInt("pwknot_status", -1)
        consent.n(
            payloadData,
            "Notification_perm_wk",
            if (notificationStatus != -1 && notificationStatus != 4 && notificationStatus != 6) "Disabled" else "Enabled"
        )
        val addressProfile = consent.h()
        consent.n(
            payloadData, "PhysicalAddressStatus",
            if (addressProfile.hasAccount()) {
                // A complete address needs Address1, City and State, plus either PostalCode or
                // Zip. No account gives null rather than incomplete address.
                if (!TextUtils.isEmpty(addressProfile.getString("Address1", null)) &&
                    !TextUtils.isEmpty(addressProfile.getString("City", null)) &&
                    !TextUtils.isEmpty(addressProfile.getString("State", null)) &&
                    (!TextUtils.isEmpty(addressProfile.getString("PostalCode", null)) ||
                            !TextUtils.isEmpty(addressProfile.getString("Zip", null)))
                ) "complete address" else "incomplete address"
            } else null
        )
        // If payloadData is still empty after the n calls, no tracker gets onSettings. Otherwise
        // the same map goes to every tracker, after the main-thread check.
        if (payloadData.isNotEmpty()) {
            TrackingHelper.checkMainThread()
            for (tracker in trackers) {
                tracker.onSettings(payloadData)
            }
        }
    }

    /**
     * Tracks a custom screen view on all trackers.
     */
    fun trackScreenView(
        activity: Activity?,
        screen: String?,
        section: String?,
        eventData: LinkedHashMap<String, String?>?
    ) {
        // One payload is built, so the pending referrer is consumed once, and the same map
        // instance goes to every tracker. Each tracker receives onMessage with the screen before
        // its custom_screen_view event.
        TrackingHelper.checkMainThread()
        val payloadData = buildScreenParams(section, screen)
        for (tracker in trackers) {
            tracker.onMessage(screen)
            tracker.onEventData(eventData, "custom_screen_view", payloadData)
        }
    }

    /**
     * Tracks the stage detail web view screen view event.
     */
    fun trackStageDetailWebviewScreenView(
        fragment: BaseFragment, pageId: String?
    ) {
        // The mode name is mapped again to a short section: pregnancy becomes preg, and ttc, baby
        // and healing keep their names. no pregnancy and unknown modes give null.
        val payloadData = LinkedHashMap<String, String?>()
        val mode = when (consentManager.h().mode.ordinal) {
            2 -> "no pregnancy"
            3 -> "healing"
            4 -> "ttc"
            5 -> "pregnancy"
            6, 7 -> "baby"
            else -> null
        }
        val value = if (!TextUtils.isEmpty(mode)) {
            when (mode) {
                "pregnancy" -> "preg"
                "ttc" -> "ttc"
                "baby" -> "baby"
                "healing" -> "healing"
                else -> null
            }
        } else {
            null
        }
        payloadData["internal_section"] = value
        // These direct assignments store the keys even when the value is null.
        payloadData["internal_subsource"] = fragment.getSubSource()
        payloadData["internal_page_id"] = pageId
        putPageFields(payloadData, fragment)
        // Goes through sendEvent, so it reaches only Snowplow, with no context map and without the
        // user context that buildScreenParams adds.
        sendEvent(
            event = "snowplow_stage_detail_webview_screen_view",
            bundle = payloadData,
            context = null
        )
    }

    /**
     * Works like trackContentView but takes the screen from the caller. The article's description
     * is overwritten with source and stays that way.
     */
    fun trackShare(section: String?, screen: String?, source: String?, article: Article?) {
        if (!isMissingOrInactive(article))
            return
        article!!.detail.description = source
        dispatchEvent(
            eventData = null,
            eventType = "Share",
            bundle = buildContentParams(section, screen,
                null, article)
        )
    }

    /**
     * Forwards a received deep link to Snowplow.
     */
    fun forwardDeepLink(
        deepLink: Uri?,
        referrer: Uri?
    ) {
        // Uses the same filter as trackDeepLink. This path skips onEventData and builds a
        // DeepLinkEvent for the tracker held in snowplowTracker.tracker; when that holder is null,
        // nothing is tracked.
        if (deepLink != null && !ParcelableUriFilter.isIgnored(referrer)) {
            TrackingHelper.checkMainThread()
            val tracker = snowplowTracker!!
            val url = deepLink.toString()
            val referrerUrl = referrer?.toString()
            val holder = tracker.tracker
            if (holder != null) {
                val event = DeepLinkEvent(url)
                event.referrer = referrerUrl
                // holder.delegate is cast to TrackerHolder. A null trackerInstance only causes an
                // error log, and ensureTracker() is still called to track the event.
                val provider = holder.delegate as TrackerHolder
                if (provider.trackerInstance == null) {
                    Log.e(
                        "a",
                        "Recreating tracker instance after it was removed. This will not be supported in future versions."
                    )
                }
                provider.ensureTracker().track(event)
            }
        }
    }

    /**
     * Adds the user context to map: pregnancy week and trimester, baby age, relationship, user ids
     * and app mode. Compared with sendUserProperties it leaves out pDay, the due date, the opt-out
     * state and the child values. Both user ids are left out unless m() is true and the profile
     * has an account.
     */
    fun putUserContext(map: LinkedHashMap<String, String?>) {
        with(consentManager) {
            val pregnancyInfo = k()
            putIfNotEmpty("pWeek", pregnancyInfo.week, map)
            putIfNotEmpty("pTrimester", pregnancyInfo.trimester, map)
            putIfNotEmpty("Babyage_days", pregnancyInfo.babyAgeDays, map)
            putIfNotEmpty("Babyage_weeks", pregnancyInfo.babyAgeWeeks, map)
            putIfNotEmpty(
                "Relationship_to_child",
                l(),
                map
            )
            // A profile without an account gives -1, which is turned into null.
            val userId: String? = if (m()) {
                val userProfile = h()
                val uid = if (userProfile.hasAccount()) {
                    userProfile.userId
                } else -1L
                if (uid != -1L) uid.toString() else null
            } else {
                null
            }
            putIfNotEmpty(
                "Userid",
                userId,
                map
            )
            var corsicaId: String? = null
            if (m()) {
                val accountProfile = h()
                if (accountProfile.hasAccount()) {
                    corsicaId = accountProfile.userUid
                }
            }
            putIfNotEmpty(
                "Userid_corsica",
                corsicaId,
                map
            )
            // The same ordinal table as sendUserProperties: 6 and 7 both give baby.
            val userMode = when (h().mode.ordinal) {
                2 -> "no pregnancy"
                3 -> "healing"
                4 -> "ttc"
                5 -> "pregnancy"
                6, 7 -> "baby"
                else -> null
            }
            putIfNotEmpty(
                "Appmode",
                userMode,
                map
            )
        }
    }

    /**
     * Forwards an event to Snowplow.
     */
    fun sendSnowplowEvent(
        event: String,
        bundle: Map<String, String?>?,
        context: Map<String, String?>?
    ) {
        // A null bundle becomes an empty map, so this method never hands the tracker a null
        // bundle; the context may stay null. As in sendEvent, the context is passed ahead of the
        // event name.
        val payload: Map<String, String?> = bundle ?: emptyMap()
        snowplowTracker!!.onEventData(
            context,
            event, payload
        )
    }

    /**
     * Both values must be non-empty to be stored. Both empty is ignored silently. Exactly one
     * empty logs an error and keeps the previous pair, so section and screen never go out of step.
     */
    fun setCurrentScreen2(section: String?, screen: String?) {
        TrackingHelper.checkMainThread()
        if (!TextUtils.isEmpty(section) && !TextUtils.isEmpty(screen)) {
            currentSection = section
            currentScreen = screen
            return
        }
        if (TextUtils.isEmpty(section) && TextUtils.isEmpty(screen)) {
            return
        }
        val message = MappingUtils.concatStrings(
            "setCurrentScreen() with incomplete values. Section=", section,
            ", screen=", screen
        )
        Log.e("TrackingManager2_currentScreen", message)
    }

    /**
     * A null action2 is logged and replaced by ScreenSourceContext(0) for the impression fields.
     * The original null is what reaches buildSourceContextParams, which logs again and yields an
     * empty context.
     */
    fun trackFormImpression(item: ContentItem, formType: String?) {
        val ssc = item.action2
        val source: ScreenSourceContext
        if (ssc == null) {
            CrashLog.logError("TrackingManager2", "#buildSnowplowFormImpressionPayloadParams()." +
                    " ScreenSourceContext is missing")
            source = ScreenSourceContext(0)
        } else {
            source = ssc
        }
        val pageId = source.pageId
        val formId = source.formId
        val formPage = source.formPage
        val payloadData = HashMap<String, String?>(6)
        // screen is filled from the page id, and these keys use lower-case names, unlike the
        // internal_ context keys.
        putIfNotEmpty("screen", pageId, payloadData)
        putIfNotEmpty("form_id", formId, payloadData)
        putIfNotEmpty("form_page", formPage, payloadData)
        putIfNotEmpty("form_type", formType, payloadData)
        sendSnowplowEvent(
            event = "snowplow_form_impression",
            bundle = payloadData,
            context = buildSourceContextParams(ssc)
        )
    }

    /**
     * Stores the deep link referrer to be attached to the next screen payload.
     */
    fun setDeepLinkReferrer(referrer: String?) {
        // The referrer stays on consentManager until the next buildScreenParams consumes it, and
        // each AppLaunchTracker is told at once. sessionTrackers is set by initialize, so calling
        // earlier throws at the !!.
        TrackingHelper.checkMainThread()
        consentManager.h = referrer
        for (tracker in sessionTrackers!!) {
            tracker.onDeepLinkingReferrer(referrer)
        }
    }

    /**
     * Tracks the screen view event.
     */
    fun trackScreenViewPage(item: ContentItem) {
        // The bundle is built from the item's page fields and the context from its source context;
        // a null action2 gives an empty context after a logged error.
        sendEvent(
            event = "snowplow_screen_view",
            bundle = buildPageViewParams(item),
            context = buildSourceContextParams(item.action2)
        )
    }

    /**
     * Holds the six tracker objects that getInstance passes, in this order, to the constructor,
     * plus the lock and the single instance. These trackers exist from the first use of the
     * companion, before any TrackingManager does.
     */
    companion object {

        /**
         * Firebase analytics tracker.
         */
        @JvmField
        val firebaseTracker = FirebaseAnalyticsTracker()
        /**
         * Comscore analytics tracker.
         */
        @JvmField
        val comscoreTracker = ComscoreTracker()
        /**
         * Appsflyer analytics tracker.
         */
        @JvmField
        val appsFlyerTracker = AppsFlyerTracker()
        /**
         * The [Trackers] instance.
         */
        @JvmField
        val baseTrackers = Trackers()
        /**
         * [SnowplowTracker] instance.
         */
        @JvmField
        val defaultSnowplow = SnowplowTracker()
        /**
         * [AppLaunchTracker] instance.
         */
        @JvmField
        val launchTracker = AppLaunchTracker()

        /**
         * The lock guarding [getInstance] calls.
         */
        @JvmField
        val lock = Any()
        /**
         * getInstance sets this once under lock, just before initialize runs; nothing in this
         * class clears it.
         */
        @JvmField
        var ourInstance: TrackingManager? = null

        /**
         * Returns the [TrackingManager] instance.
         */
        @JvmStatic
        fun getInstance(context: Context): TrackingManager {
            // The null check and the creation happen under lock, so concurrent callers get one
            // instance. ourInstance is assigned before initialize, so a nested getInstance on the
            // same thread during initialize re-enters the lock and returns this instance instead
            // of creating another.
            synchronized(lock) {
                if (ourInstance == null) {
                    // The main-thread check applies only to the call that creates the instance.
                    TrackingHelper.checkMainThread()
                    val applicationContext = context.applicationContext
                    val instance = TrackingManager(
                        applicationContext,
                        firebaseTracker, comscoreTracker,
                        appsFlyerTracker, baseTrackers, defaultSnowplow, launchTracker
                    )
                    ourInstance = instance
                    instance.initialize(applicationContext)
                }
                return ourInstance!!
            }
        }

        /**
         * Resolves any content object through TrackingDataResolver and copies its URL parts,
         * descriptive fields and page id into output. The three video keys are added only when the
         * resolved data has enableHiAnalytics set, and videoPlacement is used only in that case.
         */
        @JvmStatic
        fun putContentFields(
            data: Any?,
            videoPlacement: String?,
            output: HashMap<String, String?>
        ) {
            val dataSource = TrackingDataResolver.resolve(data)

            putUrlFields(
                dataSource.url,
                output
            )

            putIfNotEmpty(
                "Title", dataSource.title,
                output
            )
            putIfNotEmpty(
                "Content_type", dataSource.contentType,
                output
            )
            putIfNotEmpty(
                "Type", dataSource.type,
                output
            )
            putIfNotEmpty(
                "Curation_source", dataSource.curationSource,
                output
            )
            putIfNotEmpty(
                "Template_type", dataSource.templateType,
                output
            )
            putIfNotEmpty(
                "Content_identifiers", dataSource.contentIdentifiers,
                output
            )
            putIfNotEmpty(
                "Category", dataSource.category,
                output
            )
            putIfNotEmpty(
                "Subcategory", dataSource.subcategory,
                output
            )
            putIfNotEmpty(
                "PageID", dataSource.pageId,
                output
            )
            if (dataSource.enableHiAnalytics) {
                putIfNotEmpty(
                    "VideoID", dataSource.videoId,
                    output
                )
                putIfNotEmpty(
                    "Video_title", dataSource.videoTitle,
                    output
                )
                putIfNotEmpty(
                    "Video_placement", videoPlacement,
                    output
                )
            }
        }

        @JvmStatic
        fun putUrlFields(
            url: String?, output: HashMap<String, String?>
        ) {
            // A null or empty url adds no URL, IID or XID keys.
            if (url.isNullOrEmpty())
                return

            // Only the path, starting with '/', is reported
            val preparedUrl = if (!url.startsWith("/")) {
                // A value that does not start with / is parsed and only its path is kept, with a
                // leading / added when missing: foo/bar becomes /foo/bar, and an empty path
                // becomes /.
                var path = Uri.parse(url).path!!
                if (path.isEmpty() || path[0] != '/') {
                    path = "/$path"
                }
                path
            } else {
                url
            }
            putIfNotEmpty(
                "URL",
                preparedUrl,
                output
            )
            // IID and XID are read from the untouched url, so trimming URL to its path does not
            // lose them.
            putIfNotEmpty(
                "IID", UrlUtils.getQueryParameter(url, "IID"),
                output
            )
            putIfNotEmpty(
                "XID", UrlUtils.getQueryParameter(url, "XID"),
                output
            )
        }

        /**
         * Turns the dark-mode flag into the suffix that trackTrackerLogTap appends to the tactic.
         */
        @JvmStatic
        fun themeName(
            dark: Boolean
        ): String {
            return if (dark) "dark" else "light"
        }

        /**
         * Builds the click event payload and fulfils it with values provided via arguments.
         */
        @JvmStatic
        fun buildSimpleLinkClickParams(
            elementId: String?, elementContent: String?,
            targetUrl: String?, elementTarget: String?, elementClasses: String?
        ): HashMap<String, String?> {
            val payloadData = HashMap<String, String?>(9)
            putIfNotEmpty(
                "elementId",
                elementId, payloadData
            )
            putIfNotEmpty(
                "elementContent",
                elementContent, payloadData
            )
            // An empty target only triggers a CrashLog report and does not stop the build.
            if (TextUtils.isEmpty(targetUrl)) {
                CrashLog.logError(
                    "SimpleLinkClickEventCreator",
                    "targetUrl must not be null or empty"
                )
            }
            // Stored even when missing
            payloadData["targetUrl"] = targetUrl
            putIfNotEmpty(
                "elementTarget",
                elementTarget, payloadData
            )
            putIfNotEmpty(
                "elementClasses",
                elementClasses, payloadData
            )
            return payloadData
        }

        /**
         * Builds the page view payload with pageviewId.
         */
        @JvmStatic
        fun buildPageViewParams(
            item: ContentItem
        ): HashMap<String, String?> {
            // Capacity 5 is only a size hint; putPageFields writes four keys.
            val payloadData = HashMap<String, String?>(5)
            putPageFields(payloadData, item)
            return payloadData
        }

        /**
         * Copies four item properties under page keys: text2 as id, imageUrl as type, link as name
         * and category as pageviewId. Direct assignment creates the keys even for null values and
         * overwrites existing entries, which trackStageDetailWebviewScreenView relies on for its
         * shared map.
         */
        @JvmStatic
        fun putPageFields(
            payloadData: HashMap<String, String?>,
            item: ContentItem
        ) {
            val id = item.text2
            val type = item.imageUrl
            val name = item.link
            val pageviewId = item.category
            payloadData["id"] = id
            payloadData["type"] = type
            payloadData["name"] = name
            payloadData["pageviewId"] = pageviewId
        }

        /**
         * Builds the payload entries which represents attached screen source context.
         */
        @JvmStatic
        fun buildSourceContextParams(sourceContext: ScreenSourceContext?): Map<String, String?> {
            // Null gives a read-only empty map after a logged error, so callers that add keys copy
            // the result first. Otherwise the eight internal_ keys are taken one to one from the
            // context, unlike the hand-built maps above, which reuse subSource and formId.
            return if (sourceContext == null) {
                CrashLog.logError(
                    "TrackingManager2",
                    "#buildSnowplowSourceContextPayloadParams()." +
                            " ScreenSourceContext is missing"
                )
                emptyMap<String, String?>()
            } else {
                val payloadData = HashMap<String, String?>(11)
                putIfNotEmpty(
                    "internal_subsource",
                    sourceContext.subSource, payloadData
                )
                putIfNotEmpty(
                    "internal_tactic",
                    sourceContext.tactic, payloadData
                )
                putIfNotEmpty(
                    "internal_section",
                    sourceContext.section, payloadData
                )
                putIfNotEmpty(
                    "internal_page_type",
                    sourceContext.pageType, payloadData
                )
                putIfNotEmpty(
                    "internal_page_id",
                    sourceContext.pageId, payloadData
                )
                putIfNotEmpty(
                    "internal_form_id",
                    sourceContext.formId, payloadData
                )
                putIfNotEmpty(
                    "internal_form_page",
                    sourceContext.formPage, payloadData
                )
                putIfNotEmpty(
                    "internal_content_stage_name",
                    sourceContext.contentStage, payloadData
                )
                payloadData
            }
        }

        @JvmStatic
        fun modeName(mode: UserState): String {
            // Short mode names for ordinals 3 to 6; every other ordinal, 7 included, gives
            // no_mode.
            return when (mode.ordinal) {
                3 -> "healing"
                4 -> "ttc"
                5 -> "preg"
                6 -> "baby"
                else -> "no_mode"
            }
        }

        /**
         * Returns true when there is no item or the item is displayable.
         */
        @JvmStatic
        fun isMissingOrInactive(checkSubscription: VisibilityCheck?): Boolean {
            // Callers go ahead on true, so only a present item that is not displayable suppresses
            // an event.
            return checkSubscription == null || checkSubscription.isDisplayable
        }
    }
}
