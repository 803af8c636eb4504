/*
 * Sends app analytics events to Snowplow. Whether the SDK may start is decided by
 * isInitializationAllowed, which needs the user's consent for purpose 4 to be true. init reads
 * that consent and registers for changes, while onInitSdk and onDestroySdk build and tear down the
 * Snowplow tracker, the postponed-event storage and the main-thread handler. trackEvent maps an
 * event name to an EventCreator and either tracks the built Event or, when the creator returns
 * null and is Postponable, stores it. notifyChildIdReceived later replays events that were waiting
 * on a child's server id, hopping to the main thread through handler first.
 */
package com.zennezo.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.ObjectsCompat;

import com.snowplowanalytics.snowplow.Snowplow;
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;
import com.snowplowanalytics.snowplow.emitter.BufferOption;
import com.snowplowanalytics.snowplow.event.Event;
import com.snowplowanalytics.snowplow.network.HttpMethod;
import com.snowplowanalytics.snowplow.network.RequestCallback;
import com.snowplowanalytics.snowplow.tracker.LogLevel;
import com.zennezo.ZenneZoConfig;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.OnUserConsentChangeListener;
import com.zennezo.tracking.snowplow.ChildServerIdDependent;
import com.zennezo.tracking.snowplow.Postponable;
import com.zennezo.tracking.snowplow.SnowplowEventsStorage;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.UpdatePregnancyProvider;
import com.zennezo.tracking.snowplow.context.UserContextProvider;
import com.zennezo.tracking.snowplow.event.AddChildEventCreator;
import com.zennezo.tracking.snowplow.event.AddPregnancyEventCreator;
import com.zennezo.tracking.snowplow.event.AddTTCEventCreator;
import com.zennezo.tracking.snowplow.event.AddTTCTapEventCreator;
import com.zennezo.tracking.snowplow.event.AddressCaptureEventCreator;
import com.zennezo.tracking.snowplow.event.BabyRoutineTapEventCreator;
import com.zennezo.tracking.snowplow.event.ChildSavedEventCreator;
import com.zennezo.tracking.snowplow.event.CustomScreenViewEventCreator;
import com.zennezo.tracking.snowplow.event.EventCreator;
import com.zennezo.tracking.snowplow.event.PregnancySavedEventCreator;
import com.zennezo.tracking.snowplow.event.ProductRoundupAddToRegistryEventCreator;
import com.zennezo.tracking.snowplow.event.ProductRoundupTapEventCreator;
import com.zennezo.tracking.snowplow.event.RegistrationEventCreator;
import com.zennezo.tracking.snowplow.event.ReportALossEventCreator;
import com.zennezo.tracking.snowplow.event.ReportBirthEventCreator;
import com.zennezo.tracking.snowplow.event.ReportBirthTapEventCreator;
import com.zennezo.tracking.snowplow.event.ReportLossSubmitEventCreator;
import com.zennezo.tracking.snowplow.event.TTCDisabledEventCreator;
import com.zennezo.tracking.snowplow.event.articleupdate.ArticleUpdateEventCreator;
import com.zennezo.tracking.snowplow.event.elementimpression.FeedbackPromptElementImpressionEventCreator;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorContentDetail;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorDailyTipsTracking;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorHomeScreen;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorParentingBabyWeeklyGuide;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorPregnancyBabyScience;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorPregnancyBabySize;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorPregnancyYouBody;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorPregnancyYourBaby;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorVideoView;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreatorWebView;
import com.zennezo.tracking.snowplow.event.screenview.community.CommunityScreenViewEventCreator;
import com.zennezo.tracking.snowplow.event.screenview.registration.RegistrationScreenViewEventCreator;
import com.zennezo.tracking.snowplow.event.screenview.settings.SettingsScreenViewEventCreator;
import com.zennezo.tracking.snowplow.event.screenview.tools.ToolsScreenViewEventCreator;
import com.zennezo.utils.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SnowplowTracker
        extends BaseAnalyticsTracker
        implements OnUserConsentChangeListener {
    public static final String TAG = "SnowplowTracker";

    /**
     * Static, so it is shared across instances and onDestroySdk never clears it;
     * registerContextProviders overwrites the same two keys on every SDK start.
     */
    public static final Map<String, ContextProvider<?>> contextProviders = new HashMap<>();

    /**
     * Null until onInitSdk and again after onDestroySdk; trackEvent does nothing while it is null.
     */
    @Nullable
    public TrackerController tracker;

    /**
     * Bound to the main looper so messages posted from other threads are handled on the UI thread;
     * onDestroySdk sets it to null and onInitSdk recreates it.
     */
    public Handler handler;

    /**
     * Holds events postponed by Postponable creators, from which notifyChildIdReceived fetches the
     * queue waiting on a local child id; null outside an SDK start.
     */
    @Nullable
    public SnowplowEventsStorage eventsStorage;

    /**
     * Every read and write of lastScreen in this class holds this lock, so the screen methods may
     * be called from any thread.
     */
    public final Object screenLock = new Object();

    @GuardedBy("mScreenLock")
    @Nullable
    public ScreenInfo lastScreen;

    /**
     * Null means no consent decision is known, which isInitializationAllowed treats the same as
     * refused.
     */
    @Nullable
    public Boolean userConsent;

    @NonNull
    public Context context;

    /**
     * Built once per instance, and each event name maps to its own creator instance.
     */
    @NonNull
    public final Map<String, EventCreator<?>> eventCreators = createEventCreators();

    /**
     * Kept as a field so the same callback is given to the handler built in init and to the one
     * rebuilt in onInitSdk.
     */
    public final Handler.Callback messageCallback = this::handleMessage;

    /**
     * Stores the singleton providers under fixed tags that getUserContext and
     * getUpdatePregnancyContext look up.
     */
    public static void registerContextProviders(@NonNull Context context) {
        contextProviders.put("UserContextProvider", UserContextProvider.getInstance(context));
        contextProviders.put("UpdatePregnancyProvider", UpdatePregnancyProvider.getInstance(context));
    }

    @NonNull
    public static Map<String, EventCreator<?>> createEventCreators() {
        // 41 is only the initial capacity, and the map grows as needed.
        final Map<String, EventCreator<?>> creators = new HashMap<>(41);

        creators.put("custom_screen_view", new CustomScreenViewEventCreator());
        creators.put("registration_screen_view", new RegistrationScreenViewEventCreator());
        creators.put("community_screen_view", new CommunityScreenViewEventCreator());
        creators.put("settings_screen_view", new SettingsScreenViewEventCreator());
        creators.put("tools_screen_view", new ToolsScreenViewEventCreator());

        creators.put("Products_add_to_registry", new ProductRoundupAddToRegistryEventCreator());
        creators.put("Products_tap", new ProductRoundupTapEventCreator());

        // create is not passed the event name, so both registration names produce whatever this
        // creator type builds from params and extras alone.
        creators.put("Skip_create_account", new RegistrationEventCreator());
        creators.put("Create_account", new RegistrationEventCreator());
        creators.put("Postal_address_capture", new AddressCaptureEventCreator());
        creators.put("Report_birth_tap", new ReportBirthTapEventCreator());
        creators.put("Report_birth", new ReportBirthEventCreator());

        creators.put("Add_pregnancy_tap", new AddPregnancyEventCreator());
        creators.put("Pregnancy_saved_tap", new PregnancySavedEventCreator());

        creators.put("Add_child_tap", new AddChildEventCreator());
        creators.put("Child_saved_tap", new ChildSavedEventCreator());

        creators.put("Add_ttc_tap", new AddTTCTapEventCreator());
        creators.put("Add_ttc", new AddTTCEventCreator());
        creators.put("Ttc_disabled", new TTCDisabledEventCreator());

        creators.put("Report_a_loss_tap", new ReportALossEventCreator());
        creators.put("Report_a_loss_submit_tap", new ReportLossSubmitEventCreator());
        creators.put("Baby_routine_tap", new BabyRoutineTapEventCreator());

        creators.put("Snowplow_stage_detail_daily_tip", new ScreenViewEventCreatorDailyTipsTracking());
        creators.put("Snowplow_stage_detail_baby_guide", new ScreenViewEventCreatorParentingBabyWeeklyGuide());
        creators.put("Snowplow_stage_detail_baby_science", new ScreenViewEventCreatorPregnancyBabyScience());
        creators.put("Snowplow_stage_detail_baby_size", new ScreenViewEventCreatorPregnancyBabySize());
        creators.put("Snowplow_stage_detail_your_body", new ScreenViewEventCreatorPregnancyYouBody());
        creators.put("Snowplow_stage_detail_your_baby", new ScreenViewEventCreatorPregnancyYourBaby());
        creators.put("Snowplow_stage_detail_webview", new ScreenViewEventCreatorWebView());
        creators.put("Snowplow_stage_content_detail", new ScreenViewEventCreatorContentDetail());
        creators.put("Snowplow_stage_homescreen", new ScreenViewEventCreatorHomeScreen());
        creators.put("Snowplow_stage_video", new ScreenViewEventCreatorVideoView());

        creators.put("Article_feedback", new ArticleUpdateEventCreator());
        creators.put("Feedback_promt", new FeedbackPromptElementImpressionEventCreator());

        return creators;
    }

    @Override
    public void init(@NonNull Context context) {
        this.context = context;

        // Created before the consent check so a handler exists even before any SDK start.
        this.handler = new Handler(Looper.getMainLooper(), messageCallback);

        ConsentManager consentManager = ConsentManager.getInstance(context);

        // Consent is read before updateSdkInitializationState so that isInitializationAllowed sees
        // the current value.
        userConsent = consentManager.getUserConsentState(4);

        updateSdkInitializationState();

        // The listener is registered only after the initial state has been applied; later changes
        // arrive through onUserConsentChanged.
        consentManager.registerUserConsentChangedListener(4, this);
    }

    @Override
    public boolean isInitializationAllowed() {
        // Boolean.TRUE.equals avoids unboxing a null consent, so both null and false return false.
        return Boolean.TRUE.equals(userConsent);
    }

    @Override
    public void onInitSdk() {
        // onDestroySdk nulls the handler, so an SDK start after an earlier destroy needs a new
        // one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), messageCallback);
        }
        eventsStorage = SnowplowEventsStorage.getInstance(context);

        tracker = Snowplow.createTracker(
                context,
                ZenneZoConfig.Snowplow.getNamespace(),
                createNetworkConfiguration(),
                createEmitterConfiguration(),
                createTrackerConfiguration()
        );

        registerContextProviders(context);

        // Marked initialized last, so trackEvent, which checks isInitialized, runs only once the
        // tracker, storage and context providers are all in place.
        setInitialized();
    }

    @Override
    public void onDestroySdk() {
        if (tracker != null) {
            // Each field is copied to a local and nulled before its teardown call, so code reading
            // the field, such as trackEvent and notifyChildIdReceived, sees null rather than an
            // object being torn down.
            TrackerController tracker = this.tracker;
            this.tracker = null;
            Snowplow.removeTracker(tracker);
        }

        if (handler != null) {
            Handler handler = this.handler;
            this.handler = null;
            // Drops pending child-id messages that notifyChildIdReceived posted from other
            // threads.
            handler.removeMessages(0);
        }

        if (eventsStorage != null) {
            SnowplowEventsStorage eventsStorage = this.eventsStorage;
            this.eventsStorage = null;
            // Clears the postponed-event storage before this instance lets go of it.
            eventsStorage.clear();
        }

        setDestroyed();
    }

    @NonNull
    public final NetworkConfiguration createNetworkConfiguration() {
        // Events are sent by HTTP POST to the endpoint resolved from the stored context.
        return new NetworkConfiguration(ZenneZoConfig.Snowplow.getEndpoint(context), HttpMethod.POST);
    }

    @NonNull
    public final EmitterConfiguration createEmitterConfiguration() {
        // DefaultGroup lets the emitter batch several events per request; the request callback is
        // attached, but it ignores both outcomes.
        return new EmitterConfiguration()
                .bufferOption(BufferOption.DefaultGroup)
                .requestCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(int successCount) {
                        // Delivery results are not handled.
                    }

                    @Override
                    public void onFailure(int successCount, int failureCount) {
                        // Delivery results are not handled.
                    }
                });
    }

    @NonNull
    public final TrackerConfiguration createTrackerConfiguration() {
        // Logging and every automatic context and autotracking option are switched off, so the SDK
        // itself adds no events or contexts beyond what the event creators build.
        return new TrackerConfiguration(ZenneZoConfig.Snowplow.getNamespace())
                .logLevel(LogLevel.OFF)
                // Base64 encoding for payloads.
                .base64encoding(false)
                .platformContext(false)
                .applicationContext(false)
                .installAutotracking(false)
                .exceptionAutotracking(false)
                .lifecycleAutotracking(false)
                .sessionContext(false)
                .geoLocationContext(false)
                .screenContext(false)
                .screenViewAutotracking(false)
                .diagnosticAutotracking(false);
    }

    /**
     * Can be called from any thread. Off the main thread, it posts the ids to handler as message 0
     * and returns, and handleMessage then calls this method again on the main thread, where the
     * replay runs. The SuppressLint covers the call from this AnyThread method to the UI-thread
     * trackEvent.
     */
    @SuppressLint("WrongThread")
    @AnyThread
    public void notifyChildIdReceived(long localId, String serverId) {
        // The field is read once into a local, so if onDestroySdk nulls it during the call, this
        // run is not affected; with no storage there is nothing to replay.
        final SnowplowEventsStorage eventsStorage = this.eventsStorage;
        if (eventsStorage == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Replay events that waited for the child's server id.
            final Queue<SnowplowEventsStorage.Data> queue = eventsStorage.getChildServerIdDependentQueue(localId);
            // Drains the queue until poll returns null, so an empty queue ends the loop at once.
            for (; ; ) {
                final SnowplowEventsStorage.Data data = queue.poll();

                if (data == null) {
                    break;
                }

                // Each replayed event goes through trackEvent again, so if its creator still
                // returns null it is postponed anew.
                final String event = data.getEvent();
                final EventCreator<?> creator = eventCreators.get(event);
                // First, we need to update server id in child dependent data.
                if (creator instanceof ChildServerIdDependent) {
                    ((ChildServerIdDependent) creator).onChildIdReceived(data, serverId);
                }
                // Now, track the event.
                trackEvent(event, data.getParameters(), data.getExtras());
            }
        } else {
            // Pair boxes localId as a Long, and handleMessage unpacks it through first and second.
            handler.obtainMessage(0, Pair.create(localId, serverId)).sendToTarget();
        }
    }

    @UiThread
    @Override
    public void trackEvent(
            @NonNull String event,
            @NonNull Map<String, String> params,
            @Nullable Object extras
    ) {
        // Events that arrive while isInitialized is false are dropped, not stored.
        if (!isInitialized()) {
            return;
        }
        // A raw type lets create be called without a wildcard capture; unknown event names are
        // ignored.
        EventCreator creator = eventCreators.get(event);
        if (creator == null) {
            return;
        }
        TrackerController tracker = this.tracker;
        SnowplowEventsStorage eventsStorage = this.eventsStorage;
        if (tracker != null && eventsStorage != null) {
            // A null Event means the creator cannot build it yet; only Postponable creators store
            // it for later, and others drop it.
            Event e = creator.create(context, params, extras);
            if (e != null) {
                tracker.track(e);
            } else if (creator instanceof Postponable) {
                ((Postponable) creator).postpone(event, params, extras, eventsStorage);
            }
        }
    }

    @Override
    public void onUserConsentChanged(int purposeId, @Nullable Boolean allowed) {
        // ObjectsCompat.equals handles nulls, so a change from null to false re-evaluates the SDK
        // state, while a repeated value does nothing. purposeId is not checked, since init
        // registers this listener only for purpose 4.
        if (!ObjectsCompat.equals(userConsent, allowed)) {
            userConsent = allowed;
            updateSdkInitializationState();
        }
    }

    /**
     * The cast is unchecked, so the caller's T must match the provider stored under the tag; a tag
     * that has not been registered returns null.
     */
    public static <T> ContextProvider<T> getStaticContext(@NonNull String tag) {
        //noinspection unchecked
        return (ContextProvider<T>) contextProviders.get(tag);
    }

    public static <T> ContextProvider<T> getUserContext() {
        return getStaticContext("UserContextProvider");
    }

    public static <T> ContextProvider<T> getUpdatePregnancyContext() {
        return getStaticContext("UpdatePregnancyProvider");
    }

    /**
     * Returns true only for message 0, telling Handler the message was consumed; other codes are
     * left unhandled.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            //noinspection unchecked
            Pair<Long, String> data = (Pair<Long, String>) msg.obj;
            notifyChildIdReceived(data.first, data.second);
            return true;
        }
        return false;
    }

    @AnyThread
    public void setCurrentScreen(
            @Nullable String screenId,
            @Nullable String type,
            @Nullable String name
    ) {
        final String tag = TAG + "_currentScreen";
        synchronized (screenLock) {
            // Any null or empty value clears lastScreen instead of storing a partial entry; for
            // example, id 12, type article and an empty name logs an error and leaves no last
            // screen.
            if (TextUtils.isEmpty(screenId)
                    || TextUtils.isEmpty(type)
                    || TextUtils.isEmpty(name)) {
                Log.e(tag, "setCurrentScreen() with incomplete values. "
                        + "id=" + screenId + ", "
                        + "type=" + type + ", "
                        + "name=" + name
                );
                lastScreen = null;
            } else {
                lastScreen = new ScreenInfo(screenId, type, name);
            }
        }
    }

    @AnyThread
    @Nullable
    public ScreenInfo getLastScreen() {
        synchronized (screenLock) {
            return lastScreen;
        }
    }

    @AnyThread
    public void removeLastScreen() {
        synchronized (screenLock) {
            lastScreen = null;
        }
    }

    /**
     * Immutable snapshot of one screen's id, type and name, as stored by setCurrentScreen.
     */
    public static class ScreenInfo {

        @NonNull
        public final String id;

        @NonNull
        public final String name;

        @NonNull
        public final String type;

        /**
         * The parameters run id, type, name, which differs from the field order, so callers must
         * pass type before name.
         */
        public ScreenInfo(
                @NonNull String id,
                @NonNull String type,
                @NonNull String name
        ) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public String getName() {
            return name;
        }

        @NonNull
        public String getType() {
            return type;
        }
    }
}
