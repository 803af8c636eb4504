/*
 * Turns named analytics events into Snowplow events and sends them from one background thread.
 * onInit must run first. It sets the context and the main-thread handler, builds or resets the
 * shared tracker holder, and registers the user and pregnancy context sources. onEventData looks
 * up the type's builder and hands the work to the shared executor. There, sendEvent either tracks
 * the event or parks a pregnancy or child save in QueueRegistry until flushQueuedEvents supplies
 * its server id. Consent changes rebuild the tracker and gate the user context that getProvider
 * returns, while pause, resume and logout schedule flushes, cancel them or drop queued work.
 */
package app.tracking4

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import analytics.params.PageParamsProvider
import app.account.AccountHelper
import app.account.AccountUtil
import app.analytics.HomeScreenEvent
import app.analytics.PageParamsBuilder
import app.analytics.events.EventResolver
import app.analytics.events.TrackingEventFactory
import app.analytics2.FormTrackingMapper
import app.base.StatefulViewModel
import app.consent2.CommonUtils
import app.consent3.ListenerManager
import app.consent3.UserConsentListener
import app.contexts.ContextSource
import app.contexts.PregnancyContextSource
import app.contexts.UserContextSource
import app.cursor.CursorContentObserver
import app.install.entity.TrackerHolder
import app.log.CrashLog
import app.sync2.Children
import app.state.ServiceRegistry
import app.tracking.events.EventBuilder
import app.tracking.events.PregnancyCreateEvent
import app.consent.ConsentStateFactory
import app.util3.QueueRegistry
import app.util3.TrackerPayload
import com.zennezo.WTEApplication
import com.zennezo.ZenneZoConfig
import com.snowplowanalytics.snowplow.Snowplow
import emitter.BufferOption
import net.rentarex.RequestMethod
import net.rentarex.UrlScheme
import settings.BufferConfiguration
import settings.Configuration
import settings.LayeredSettings
import settings.NetworkConfiguration
import settings.SubjectConfiguration
import android.os.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class SnowplowTracker : CommonUtils(), UserConsentListener, ConsentListener
{
    // Snowplow collector endpoint (the backend's collector setting, read once onInit has set context)
    private val SNOWPLOW_ENDPOINT get() = ZenneZoConfig.Snowplow.getEndpoint(context)

    // Runs on the main thread: 0 replays a queue (flushQueuedEvents), 1 follows onInit, 3 a pause of 3 s.
    val callback = Handler.Callback { message -> handleMessage(message) }
    // Maps each event type name to the builder that turns its params and data into an event.
    // Lookup uses the exact, case-sensitive name, and a type missing from this map is dropped by
    // onEventData without any log.
    val eventTypes: HashMap<String, EventBuilder> = hashMapOf(
            "custom_screen_view" to EventResolver(1),
            "snowplow_screen_view" to PageParamsBuilder(1),
            "snowplow_link_click" to EventResolver(0),
            "snowplow_form_impression" to FormTrackingMapper(9),
            "snowplow_element_impression" to TrackingEventFactory(22),
            "snowplow_offers_engagement" to TrackingEventFactory(8),
            "snowplow_registration" to TrackingEventFactory(16),
            "registration_login_screen_view" to PageParamsBuilder(22),
            "registration_login_password_screen_view" to PageParamsBuilder(23),
            "registration_enter_code_screen_view" to PageParamsBuilder(21),
            "registration_reset_password_entry_code_screen_view" to PageParamsBuilder(24),
            "registration_update_password_screen_view" to PageParamsBuilder(17),
            "registration_username_password_screen_view" to PageParamsBuilder(20),
            "registration_create_username_screen_view" to PageParamsBuilder(19),
            "registration_create_password_screen_view" to PageParamsBuilder(18),
            "registration_get_code_screen_view" to PageParamsBuilder(25),
            "registration_complete_profile_screen_view" to PageParamsBuilder(16),
            "community_discover_screen_view" to PageParamsBuilder(11),
            "community_my_bookmarks_screen_view" to PageParamsBuilder(9),
            "community_all_groups_screen_view" to PageParamsBuilder(8),
            "community_discussion_details_screen_view" to PageParamsBuilder(12),
            "community_group_details_screen_view" to PageParamsBuilder(14),
            "community_create_discussion_screen_view" to PageParamsBuilder(10),
            "community_category_details_screen_view" to PageParamsBuilder(13),
            "community_photo_detail_screen_view" to PageParamsBuilder(15),
            "settings_ttc_screen_view" to PageParamsProvider(0),
            "settings_notification_preferences_screen_view" to PageParamsProvider(7),
            "settings_email_preferences_screen_view" to PageParamsProvider(6),
            "settings_ttc_detail_screen_view" to PageParamsProvider(5),
            "settings_complete_profile_overlay_screen_view" to PageParamsProvider(2),
            "tools_child_selection_screen_view" to PageParamsProvider(9),
            "tools_history_summary_view_screen_view" to PageParamsProvider(11),
            "tools_diaper_stool_description_screen_view" to PageParamsProvider(10),
            "tools_add_more_item_screen_view" to PageParamsProvider(8),
            "tools_journal_home_view_screen_view" to PageParamsProvider(12),
            "tools_journal_timeline_view_screen_view" to PageParamsProvider(13),
            "Products_add_to_registry" to TrackingEventFactory(0),
            "Products_tap" to TrackingEventFactory(1),
            "Postal_address_capture" to TrackingEventFactory(10),
            "Report_birth" to TrackingEventFactory(17),
            "Pregnancy_saved_tap" to PregnancyCreateEvent(1),
            "Child_saved_tap" to PregnancyCreateEvent(0),
            "Add_ttc" to TrackingEventFactory(9),
            "Ttc_disabled" to TrackingEventFactory(19),
            "Report_a_loss_submit_tap" to TrackingEventFactory(18),
            "Baby_routine_tap" to TrackingEventFactory(12),
            "Tracker_log__tap" to TrackingEventFactory(20),
            "snowplow_stage_detail_daily_tip_screen_view" to PageParamsBuilder(0),
            "snowplow_stage_detail_baby_science_screen_view" to PageParamsBuilder(2),
            "snowplow_stage_detail_your_body_screen_view" to PageParamsBuilder(3),
            "snowplow_stage_detail_your_baby_screen_view" to PageParamsBuilder(4),
            "snowplow_stage_detail_webview_screen_view" to PageParamsBuilder(7),
            "snowplow_stage_video_screen_view" to PageParamsBuilder(5),
            "snowplow_stage_all_reactions_screen_view" to PageParamsBuilder(6),
            "snowplow_stage_detail_search_promt_screen_view" to PageParamsBuilder(29),
            "snowplow_stage_detail_search_content_results_screen_view" to PageParamsBuilder(26),
            "snowplow_stage_detail_search_discussion_results_screen_view" to PageParamsBuilder(27),
            "snowplow_stage_detail_search_group_results_screen_view" to PageParamsBuilder(28),
            "Article_feedback" to TrackingEventFactory(21),
            "Feedback_promt" to TrackingEventFactory(23),
            "Timely_updates_promt_element_impression" to TrackingEventFactory(24),
            "Reaction_authenticated" to TrackingEventFactory(13),
            "Reaction_not_authenticated_login" to TrackingEventFactory(14),
            "Reaction_not_authenticated_registration" to TrackingEventFactory(15),
            "App_install" to TrackingEventFactory(11),
            "Mobile_ad_failed" to TrackingEventFactory(3),
            "Mobile_ads_request" to TrackingEventFactory(5),
            "Mobile_record_impression" to TrackingEventFactory(6),
            "Mobile_ad_received" to TrackingEventFactory(4),
            "Mobile_tap_on_ads" to TrackingEventFactory(7),
            "snowplow_stage_detail_survey_result_screen_view" to HomeScreenEvent(0),
            "snowplow_email_typo" to FormTrackingMapper(3),
            "snowplow_stage_detail_delete_account_screen_view" to PageParamsProvider(3),
            "snowplow_stage_detail_my_profile_screen_view" to PageParamsProvider(4),
            "snowplow_stage_detail_change_email_screen_view" to PageParamsProvider(1)
    )
    // Wrapper whose delegate is the TrackerHolder. It is null until onInit, and the send, flush
    // and settings paths skip their work while it is null.
    var tracker: StatefulViewModel? = null
    // Consent value read in onInit and kept current by onUserConsentChanged. Null is treated like
    // false: debug mode stays on and getProvider withholds the user context.
    var userConsent: Boolean? = null
    // Context sources by name, filled by onInit under two keys and read from other threads by
    // getProvider, which is why a concurrent map is used.
    val providers: ConcurrentHashMap<String, ContextSource> = ConcurrentHashMap(3)
    // Guards the write of currentScreen in clearCurrentScreen.
    @JvmField
    val lock = Any()
    // queued events, replayed by flushQueuedEvents
    var eventCache: QueueRegistry? = null

    // Main-looper handler created in onInit. While it is null, onEventData drops every event, and
    // pause, resume and flushQueuedEvents post nothing.
    var handler: Handler? = null
    // Reading this before onInit throws, and that includes reading SNOWPLOW_ENDPOINT.
    lateinit var context: Context

    // Public to Java callers as a plain field; clearCurrentScreen writes it under lock.
    @JvmField
    var currentScreen: ScreenState? = null

    // The order of steps matters. Context and handler are set before anything reads them, the
    // tracker exists before message 1 asks for a flush, and the consent listener is added last.
    override fun onInit(ctx: Context)
    {
        this.context = ctx
        handler = Handler(Looper.getMainLooper(), callback)

        // Consent is read once here; later changes arrive through onUserConsentChanged.
        val manager: ListenerManager = ConsentStateFactory.create(ctx)
        userConsent = manager.callbacks.getConsent(4)
        val consent = userConsent

        // Creates the process-wide QueueRegistry on first use under its lock, so every tracker
        // queues into the same registry.
        eventCache = synchronized(QueueRegistry.lock) {
            if (QueueRegistry.instance == null) {
                QueueRegistry.instance = QueueRegistry()
            }
            QueueRegistry.instance
        }

        val builder = NetworkConfiguration().apply {
            method = RequestMethod.POST
            val uriScheme = Uri.parse(SNOWPLOW_ENDPOINT).scheme
            /* null (assume https) */
            if (uriScheme == null) {
                scheme = UrlScheme.HTTPS
                endpoint = "https://$SNOWPLOW_ENDPOINT"
            } else if (uriScheme == "https") {
                scheme = UrlScheme.HTTPS
                endpoint = SNOWPLOW_ENDPOINT
            } else if (uriScheme == "http") {
                // Only an explicit http scheme keeps plain HTTP; every other case ends up as
                // HTTPS.
                scheme = UrlScheme.HTTP
                endpoint = SNOWPLOW_ENDPOINT
            } else {
                scheme = UrlScheme.HTTPS
                endpoint = "https://$SNOWPLOW_ENDPOINT"
            }
        }

        val settings = LayeredSettings()
        settings.name = "YOUR_APP_ID"
        settings.autoPlay = false
        settings.prefetch = true
        settings.showAds = false
        settings.looping = false
        settings.casting = false
        settings.hd = false
        settings.tracking = true
        // Consent null or false gives true here, and only consent true turns debug mode off. For
        // example, consent null makes true != null true, so debugMode is true.
        settings.debugMode = true != consent
        settings.live = false
        settings.dvr = false
        settings.preload = false
        settings.skipAds = false
        settings.muted = true

        val bufferConfig = BufferConfiguration()
        bufferConfig.bufferOption = BufferOption.SmallGroup
        val ctx2 = AccountUtil.getProfile(context)
        // Without an account the subject's user id stays null.
        val userUid = if (ctx2.hasAccount()) ctx2.userUid else null
        val subjectConfiguration = SubjectConfiguration()
        subjectConfiguration.userId = userUid
        val configurations: Array<Configuration> = arrayOf(bufferConfig, settings, subjectConfiguration)

        // Reset the existing tracker for this namespace or register a new one
        @Suppress("UNCHECKED_CAST")
        val trackers = ServiceRegistry.cache as HashMap<String, TrackerHolder>
        // A holder already registered under this fixed key is reused and reconfigured, so calling
        // onInit again does not register a second holder.
        val existing: TrackerHolder? = trackers["wte_android.default"]
        val dynamicSettings: TrackerHolder
        if (existing != null) {
            // The reused holder receives the network configuration inside this list, while a new
            // holder takes it as a separate constructor argument.
            val list = ArrayList(configurations.asList())
            list.add(builder)
            // The old tracker is removed from Snowplow before trackerInstance is cleared.
            // Otherwise ensureTracker would build a new instance while the old one keeps running.
            existing.trackerInstance?.let { Snowplow.removeTracker(it) }
            existing.setConfigurations(list)
            existing.trackerInstance = null
            existing.ensureTracker()
            dynamicSettings = existing
        }
        else {
            dynamicSettings = TrackerHolder(context, builder, configurations.asList())
            // Registration locks on the ServiceRegistry class. The first holder registered also
            // becomes currentSession, and later holders leave it unchanged.
            synchronized(ServiceRegistry::class.java) {
                trackers["wte_android.default"] = dynamicSettings
                if (ServiceRegistry.currentSession == null) {
                    ServiceRegistry.currentSession = dynamicSettings
                }
            }
        }

        // The view model is created once per holder and reused on later onInit calls.
        var handleAppViewModel = dynamicSettings.viewModel
        if (handleAppViewModel == null) {
            handleAppViewModel = StatefulViewModel(dynamicSettings).also {
                dynamicSettings.viewModel = it
            }
        }
        tracker = handleAppViewModel

        run {
            // Each context source is a singleton created under its class lock. Its observers are
            // registered only when it is created, so repeated onInit calls do not register them
            // twice.
            val contentProviderA = synchronized(UserContextSource::class.java) {
                if (UserContextSource.instance == null) {
                    UserContextSource.instance = UserContextSource(context)
                    UserContextSource.instance.registerObservers()
                }
                UserContextSource.instance
            }
            providers.put("UserContextProvider", contentProviderA)
            val contentProviderB = synchronized(PregnancyContextSource::class.java) {
                if (PregnancyContextSource.instance == null) {
                    val source = PregnancyContextSource(context)
                    PregnancyContextSource.instance = source
                    val sourceContext = source.context
                    // The pregnancy source refreshes on account changes and on changes to
                    // Children.CONTENT_URI, which is observed on the main looper.
                    AccountHelper.getInstance(sourceContext).registerListener(source.refresher)
                    val observer = CursorContentObserver(source, Handler(Looper.getMainLooper()), 3)
                    sourceContext.contentResolver.registerContentObserver(Children.CONTENT_URI, false, observer)
                }
                PregnancyContextSource.instance
            }
            providers.put("UpdatePregnancyProvider", contentProviderB)
        }

        // Posted rather than called directly, so the flush runs on the main thread after onInit
        // returns.
        handler?.sendEmptyMessage(1)

        // Registered only after tracker is set, so a reported change can rebuild the tracker
        // instead of just storing the value.
        manager.addListener(4, this)
    }

    override fun onUserConsentChanged(type: Int, consent: Boolean?) {
        // An unchanged value, including null to null, returns at once. Otherwise the new value is
        // stored, which also changes what getProvider returns for UserContextProvider.
        if (this.userConsent == consent) {
            return
        }
        this.userConsent = consent

        val tracker = tracker
        if (tracker != null) {
            // anonymise tracking unless consent was given
            val debugMode = true != consent
            val trackerHolder = tracker.delegate as TrackerHolder

            // Only debugMode changes here; the other settings keep the values onInit gave them.
            trackerHolder.settings.debugMode = debugMode
            if (trackerHolder.trackerInstance == null) {
                Log.e("a", "Recreating tracker instance after it was removed. This will not be supported in future versions.")
            }
            // Rebuilds the tracker instance with the new setting, as onInit does; the log line
            // above records a missing instance.
            trackerHolder.trackerInstance?.let { Snowplow.removeTracker(it) }
            trackerHolder.trackerInstance = null
            trackerHolder.ensureTracker()
        }
    }

    override fun onResume()
    {
        // Cancels a flush scheduled by onPause, so a pause shorter than 3 s sends nothing extra.
        handler?.removeMessages(3)
    }

    override fun onPause()
    {
        // When sStrictMode is set, no flush is scheduled on pause.
        if (!WTEApplication.sStrictMode) {
            handler?.run {
                // Removing the old message first keeps at most one pending flush, timed from the
                // latest pause.
                removeMessages(3)
                sendEmptyMessageDelayed(3, 3000L)
            }
        }
    }

    // Events are dropped when the type is unknown or when handler is null, which is the case
    // before onInit. Otherwise sendEvent runs on the shared single-thread executor, so events are
    // handled in arrival order off the caller's thread.
    override fun onEventData(data: Any?, type: String?,
                             params: Map<String, String?>?)
    {
        eventTypes[type]?.let { builder ->
            handler?.let {
                try
                {
                    // type!! cannot fail here, because a null type finds no entry in eventTypes.
                    // If the executor refuses the task, the failure is logged and the event is
                    // lost.
                    executor.execute { sendEvent(builder, type!!, params, data) }
                }
                catch (e: RejectedExecutionException) {
                    CrashLog.logErrorWithCause(TAG, "Unable to track event: $type", e)
                }
            }
        }
    }

    /**
     * Runs on the executor. A pregnancy or child save whose server id (Preg_id) is not known yet is
     * queued under its local id (Child_local_id) until flushQueuedEvents gets the id from the sync;
     * any other event is built and handed to the Snowplow tracker. Invalid data builds no event.
     */
    private fun sendEvent(builder: EventBuilder, type: String, params: Map<String, String?>?, data: Any?) {
        if (builder is PregnancyCreateEvent) {
            @Suppress("UNCHECKED_CAST")
            val extras = data as MutableMap<String, String?>?
            val localId = extras?.get("Child_local_id")?.toLongOrNull()
            val cache = eventCache
            // Example: Child_local_id "42" with Preg_id missing or empty is queued under 42.
            // Child_local_id "abc" gives no Long, so that event is built and sent at once without
            // a Preg_id.
            if (extras != null && extras["Preg_id"].isNullOrEmpty() && localId != null && cache != null) {
                @Suppress("UNCHECKED_CAST")
                (cache.queueFor(localId) as java.util.Queue<Any?>)
                    .add(TrackerPayload(type, params as Map<String, String>?, extras as Map<String, String>))
                return
            }
        }
        @Suppress("UNCHECKED_CAST")
        val event = builder.build(context, (params ?: emptyMap<String, String?>()) as Map<String, Any>, data)
            ?: return
        // Without a tracker the event is dropped. ensureTracker supplies the instance the event is
        // tracked on.
        val holder = tracker?.delegate ?: return
        holder.ensureTracker().track(event)
    }

    // Returning false for any other code lets the Handler fall back to its own handleMessage.
    private fun handleMessage(message: Message): Boolean {
        when (message.what) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val args = message.obj as Pair<Long, String?>
                flushQueuedEvents(args.first, args.second)
            }
            // After onInit, and 3 s into a pause: the tracker sends what it still holds.
            1, 3 -> flush()
            else -> return false
        }
        return true
    }

    // Drops pending replay messages, every queued pregnancy and child event, and any event the
    // executor has not started. A task that is already running is interrupted.
    override fun logout()
    {
        try
        {
            handler?.removeMessages(0)

            eventCache?.let {
                synchronized(QueueRegistry.lock) {
                    it.queuesByKey?.clear()
                }
            }
            // swap in a fresh executor and stop the old one
            val active = synchronized(Companion) {
                val old = executor
                executor = Executors.newSingleThreadExecutor()
                old
            }
            // shutdownNow runs outside the lock. Events submitted from now on go to the new
            // executor, which onEventData reads through the volatile field.
            active.shutdownNow()
        }
        catch (e: Exception) {
            CrashLog.logErrorWithCause(TAG, "Unable to complete logout", e)
        }
    }

    // Sets the subject's user id from the current account, as onInit does, on a subject view model
    // that is created once per holder.
    override fun onSettings(trackerSettings: LinkedHashMap<String, String?>)
    {
        val tracker = tracker
        if (tracker != null)
        {
            val trackerHolder = tracker.delegate as TrackerHolder
            var viewModel = trackerHolder.subjectViewModel
            if (viewModel == null) {
                viewModel = StatefulViewModel(trackerHolder)
                trackerHolder.subjectViewModel = viewModel
            }
            val account = AccountUtil.getProfile(context)
            val userUid = if (account.hasAccount()) account.userUid else null

            val subjectHolder = viewModel.delegate as TrackerHolder
            subjectHolder.subjectConfiguration.userId = userUid
        }
    }

    companion object
    {
        private const val TAG = "SnowplowTracker"

        // Lives in the companion, so every SnowplowTracker shares this executor and logout
        // replaces it for all of them. One thread keeps the events in the order they were sent.
        @Volatile
        @JvmStatic
        var executor: ExecutorService = Executors.newSingleThreadExecutor()

        // Returns the named source only when a tracker exists, the name was registered by onInit
        // and, for UserContextProvider, consent is exactly true. Every other case gets
        // NullSessionFactory.instance; for example, consent null yields the fallback for the user
        // context.
        @JvmStatic
        fun getProvider(context: Context, name: String): ContextSource
        {
            val tracker = TrackingManager.getInstance(context).snowplowTracker
            val fallback = NullSessionFactory.instance
            if (tracker != null) {
                // the user context is only exposed after consent was given
                if ("UserContextProvider" == name) {
                    if (true != tracker.userConsent) {
                        return fallback
                    }
                }
                val provider = tracker.providers[name]
                if (provider != null) {
                    return provider
                }
            }
            return fallback
        }
    }

    // variant is the local id the events were queued under, and data is the server id to put into
    // each event's Preg_id header. Called off the main thread, it only posts message 0, which
    // calls back here on the main thread.
    fun flushQueuedEvents(variant: Long, data: String?) {
        val cache = eventCache ?: return
        // Replay queued events on the main thread, otherwise post them there
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Draining ends with a return once poll gives null, so the post below is reached only
            // off the main thread.
            val dest = cache.queueFor(variant)
            while (true) {
                val event = dest.poll() as TrackerPayload? ?: return
                val type = event.name
                val builder = eventTypes[type]
                if (builder is PregnancyCreateEvent) {
                    // Replayed pregnancy and child saves get data as their Preg_id; other types
                    // are replayed unchanged.
                    when (builder.variant) {
                        0 -> event.headers?.put("Preg_id", data)
                        else -> event.headers?.put("Preg_id", data)
                    }
                }
                // The replay goes through onEventData again. With a non-empty Preg_id the event is
                // now sent, but null or empty data queues it again under the same local id.
                onEventData(event.headers, type, event.params)
            }
        }
        handler?.also {
            val msg = it.obtainMessage(0, Pair.create(variant, data))
            msg.sendToTarget()
        }
    }

    fun clearCurrentScreen() {
        // Replaces currentScreen under lock with an empty ScreenState rather than null, so readers
        // get a state object with empty values.
        synchronized(lock) {
            TAG + "_currentScreen"
            currentScreen = ScreenState("", "", "", null)
        }
    }

    /** Sends the events the Snowplow tracker still holds, without waiting for its next batch. */
    fun flush() {
        // A null at any step, such as before onInit or once the instance was removed, means
        // nothing is flushed.
        tracker?.delegate?.trackerInstance?.emitter?.flush()
    }
}
