/*
 * Feeds an Open Measurement ad session from the player's ad events so that verification scripts
 * can measure the ad. The constructor registers this tracker on the ad, volume, fullscreen and
 * setup buses and loads the measurement script. dispatch takes in the ad request configuration and
 * resets per-ad state. onAdLoaded then builds the session, registers friendly obstructions,
 * publishes the loaded event and runs the queued tasks. Later progress, click, pause, resume,
 * volume, mute, fullscreen, complete and skip events go to the session's MediaEvents and AdEvents.
 * Events that arrive before the loaded event are queued in pendingActions, and nothing is sent
 * unless canTrack holds.
 */
package ads.omsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.jwplayer.Omid;
import com.iab.omid.library.jwplayer.b.AdEvents;
import com.iab.omid.library.jwplayer.b.AdSessionConfiguration;
import com.iab.omid.library.jwplayer.b.AdSessionContext;
import com.iab.omid.library.jwplayer.b.AdSessionContextType;
import com.iab.omid.library.jwplayer.b.CreativeType;
import com.iab.omid.library.jwplayer.b.FriendlyObstructionPurpose;
import com.iab.omid.library.jwplayer.b.ImpressionType;
import com.iab.omid.library.jwplayer.b.Owner;
import com.iab.omid.library.jwplayer.b.Partner;
import com.iab.omid.library.jwplayer.b.VerificationScriptResource;
import com.iab.omid.library.jwplayer.b.m_2;
import com.iab.omid.library.jwplayer.b.a.InteractionType;
import com.iab.omid.library.jwplayer.b.a.MediaEvents;
import com.iab.omid.library.jwplayer.b.a.PlayerState;
import com.iab.omid.library.jwplayer.b.a.Position;
import com.iab.omid.library.jwplayer.b.a.VastProperties;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;

import app.dispatch.DispatchTask;
import app.dispatch3.BaseWrapper;
import app.dispatch8.HandlerDispatcher;
import app.error.FriendlyView;
import app.adconfig.AdConfigBase;
import app.adconfig.VerificationEntry;
import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;
import app.events2.LoadedFlagEvent;
import app.events2.ToggleEvent;
import app.events2.DetailEvent;
import app.events2.WidthEvent;
import app.events2.SizeEvent;
import app.events2.CodeEvent;
import app.events2.LevelEvent;
import app.events2.TitleEvent;
import app.events2.ConnectEvent;
import app.events2.OpenEvent;
import app.player.event.AdEvent2;
import app.player.event.ControlMode;
import app.player.event.SetupEvent;
import app.player.event.VolumeEvent;
import startup.IntValueHelper;
import preferences.PreferencesAccess;
import queue.TaskQueue;
import config.AdRequestConfig;
import media.MediaSource2;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.DestroyListener;
import listeners.AdClickListener;
import listeners.AdCompleteListener;
import listeners.AdImpressionListener;
import listeners.AdPauseListener;
import listeners.AdPlayListener;
import listeners.AdSkippedListener;
import listeners.AdTimeListener;
import listeners.FullscreenListener;
import listeners.MuteListener;
import listeners.VolumeListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Per-ad state lives in the fields below, and reset returns it to its defaults between ads. The ad
 * session is rebuilt for each loaded ad, while the partner, buses and queues stay for the
 * tracker's whole life.
 */
public final class OmSdkAdTracker implements PlayerEventListener, DestroyListener, AdClickListener,
        AdCompleteListener, AdImpressionListener, AdPauseListener, AdPlayListener, AdSkippedListener,
        AdTimeListener, FullscreenListener, MuteListener, VolumeListener {
    /**
     * Built once in the constructor from the name "Jwplayer" and "android-" followed by the given
     * SDK version, then passed to every session context.
     */
    public final Partner partner;
    /**
     * Measurement script text read from resources. When it is null or empty, canTrack is false and
     * reset sets errorReason to 3.
     */
    public String omSdkScript;
    public JWPlayerView jwPlayerView;
    /**
     * Non-null only from a successful onAdLoaded until complete, skip or reset. reset and
     * onAdSkipped test or use it before touching mediaEvents.
     */
    public m_2 adSession;
    public MediaEvents mediaEvents;
    public AdEvents adEvents;
    public ErrorReporter errorReporter;
    public Context context;
    /**
     * Its tasks list is read as FriendlyView objects, and each one's view is registered as an
     * obstruction on every new session.
     */
    public final TaskQueue friendlyViews;
    /**
     * Its tasks list holds Runnables queued while eventsReady is false. onAdLoaded runs them after
     * publishing the loaded event, and reset discards them.
     */
    public final TaskQueue pendingActions;
    /**
     * Extras of a type-1 advertising source. It must be non-null and frozen for tracking, and its
     * target list filters verification vendors.
     */
    public BaseWrapper adConfig;
    /**
     * Starts at 1. onAdProgress sends a milestone only when the new quartile differs and ranks
     * higher through IntValueHelper.toLevel.
     */
    public int lastQuartile = 1;
    /**
     * Player volume as a fraction from 0 to 1, derived from a percentage in onVolumeChanged and
     * sent with the start event.
     */
    public float volume = 1f;
    public boolean muted = false;
    public boolean hasVerifications = false;
    /**
     * Code given to errorReporter for every tracking URL when no session can be built. It is 1 by
     * default and 3 after the script fails to load or is empty.
     */
    public int errorReason = 1;
    public boolean autoPlay = false;
    /**
     * Set by load and progress and cleared by complete and skip. Volume, mute and fullscreen
     * changes are forwarded only while it is true.
     */
    public boolean adActive = false;
    /**
     * False until the loaded event is published. While false, every handler queues its event
     * instead of sending it.
     */
    public boolean eventsReady = false;
    public HandlerDispatcher adEventBus;
    public HandlerDispatcher volumeEventBus;
    public HandlerDispatcher playbackEventBus;
    public HandlerDispatcher setupEventBus;

    /**
     * Registers on eleven bus events and the destroy lifecycle event; onDestroy removes the eleven
     * bus registrations.
     */
    public OmSdkAdTracker(JWPlayerView jwPlayerView, String sdkVersion, Context context,
            HandlerDispatcher adEventBus, HandlerDispatcher volumeEventBus,
            HandlerDispatcher playbackEventBus, HandlerDispatcher setupEventBus,
            ErrorReporter errorReporter, LifecycleEventDispatcher lifecycleEventDispatcher,
            TaskQueue pendingActions, TaskQueue friendlyViews) {
        this.jwPlayerView = jwPlayerView;
        this.context = context;
        this.adEventBus = adEventBus;
        this.friendlyViews = friendlyViews;
        adEventBus.addListener(AdEvent2.AD_PLAY, this);
        adEventBus.addListener(AdEvent2.AD_PAUSE, this);
        adEventBus.addListener(AdEvent2.AD_CLICK, this);
        adEventBus.addListener(AdEvent2.AD_IMPRESSION, this);
        adEventBus.addListener(AdEvent2.AD_TIME, this);
        adEventBus.addListener(AdEvent2.AD_COMPLETE, this);
        adEventBus.addListener(AdEvent2.AD_SKIPPED, this);
        this.volumeEventBus = volumeEventBus;
        volumeEventBus.addListener(VolumeEvent.VOLUME, this);
        volumeEventBus.addListener(VolumeEvent.MUTE, this);
        this.playbackEventBus = playbackEventBus;
        playbackEventBus.addListener(ControlMode.FULLSCREEN, this);
        this.setupEventBus = setupEventBus;
        setupEventBus.addListener(SetupEvent.SETUP, this);
        this.errorReporter = errorReporter;
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        this.pendingActions = pendingActions;

        // A failed script load is caught and only marks errorReason 3, so construction goes on.
        // dispatch tries the load again before each ad.
        try {
            this.omSdkScript = PreferencesAccess.loadScript(context.getResources());
        } catch (Exception e) {
            e.printStackTrace();
            this.errorReason = 3;
        }

        // This call comes before any session is built; onAdLoaded throws IllegalStateException if
        // Omid.a() returns false.
        Omid.a(context);

        String name = "Jwplayer";
        String version = "android-" + sdkVersion;
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name is null or empty");
        } else if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("Version is null or empty");
        } else {
            this.partner = new Partner(name, version);
        }
    }

    /**
     * When a session exists, this calls mediaEvents.a() and adSession.b() and then drops all three
     * references, so the next ad builds a fresh session.
     */
    public final void reset() {
        if (this.adSession != null) {
            this.mediaEvents.a();
            this.adSession.b();
            this.adSession = null;
            this.mediaEvents = null;
            this.adEvents = null;
        }

        this.lastQuartile = 1;
        this.adActive = false;
        this.eventsReady = false;
        this.volume = 1f;
        this.muted = false;
        this.adConfig = null;
        // Recomputed on every reset so that a script loaded later in dispatch clears the earlier
        // failure code.
        this.errorReason = this.omSdkScript == null || this.omSdkScript.isEmpty() ? 3 : 1;
        this.autoPlay = false;
        // Queued tasks from the previous ad are dropped so they never run against the next ad's
        // session.
        this.pendingActions.tasks.clear();
    }

    /**
     * Reloads a missing script first, because reset bases errorReason on the script and canTrack
     * needs it.
     */
    @Override
    public final void dispatch(SeekRangeEvent seekRangeEvent) {
        AdRequestConfig adRequestConfig = seekRangeEvent.seekRange;
        if (this.omSdkScript == null || this.omSdkScript.isEmpty()) {
            try {
                this.omSdkScript = PreferencesAccess.loadScript(context.getResources());
            } catch (Exception e) {
                e.printStackTrace();
                this.errorReason = 3;
            }
        }

        this.reset();
        // A null startMuted or autoPlay counts as false. autoPlay is later put into the
        // VastProperties of the loaded event.
        this.muted = adRequestConfig.startMuted != null ? adRequestConfig.startMuted : false;
        this.autoPlay = adRequestConfig.autoPlay != null ? adRequestConfig.autoPlay : false;

        MediaSource2 mediaSource = adRequestConfig.advertising;
        // Only a source of type 1 is cast to AdConfigBase. Any other source leaves adConfig null,
        // so canTrack stays false and every ad event is ignored.
        if (mediaSource != null && mediaSource.type == 1) {
            this.adConfig = ((AdConfigBase) mediaSource).extras;
        }
    }

    /**
     * With verifications, a frozen config and a script, this builds and starts a session and
     * returns after the replay. Any of those missing falls through to reporting errorReason on
     * every tracking URL. Empty or null tags only set adActive and hasVerifications.
     */
    @Override
    public final void onAdLoaded(DetailEvent detailEvent) {
        this.adActive = true;
        List<VerificationEntry> verifications = detailEvent.tags;
        this.hasVerifications = verifications != null && !verifications.isEmpty();
        if (this.hasVerifications) {
            BaseWrapper config = adConfig;
            if (config != null && config.frozen) {
                String script = this.omSdkScript;
                if (script != null && !script.isEmpty()) {
                    ArrayList<VerificationScriptResource> scriptResources = new ArrayList<>();
                    ArrayList<String> target = (ArrayList<String>) config.target;
                    // Walks the tags from last to first, so the resource order is reversed. For
                    // tags A, B, C the resources are C, B, A, minus any skipped.
                    for (int i = verifications.size() - 1; i >= 0; i--) {
                        VerificationEntry entry = verifications.get(i);
                        URL url;
                        // A non-empty target list acts as an allow-list of vendor keys. A tag
                        // outside it has its tracking URLs reported with code 1 and gets no
                        // resource. A null or empty list accepts every vendor.
                        if (target != null && !target.isEmpty() && !target.contains(entry.vendorKey)) {
                            Iterator<String> trackingUrlIterator = entry.trackingUrls.iterator();
                            while (trackingUrlIterator.hasNext()) {
                                this.errorReporter.report(1, trackingUrlIterator.next());
                            }
                        } else {
                            // A malformed URL skips only that tag after reporting code 3 on each
                            // of its tracking URLs. The other tags still build resources.
                            try {
                                url = new URL(entry.url);
                            } catch (MalformedURLException e) {
                                Iterator<String> trackingUrlIterator = entry.trackingUrls.iterator();
                                while (trackingUrlIterator.hasNext()) {
                                    this.errorReporter.report(3, trackingUrlIterator.next());
                                }
                                continue;
                            }

                            String vendorKey = entry.vendorKey;
                            String params = entry.parameters;
                            // With parameters, the resource carries the vendor key and parameters,
                            // and an empty vendor key throws out of onAdLoaded uncaught. Without
                            // parameters, only the URL is kept.
                            if (params != null && !params.isEmpty()) {
                                if (TextUtils.isEmpty(vendorKey)) {
                                    throw new IllegalArgumentException("VendorKey is null or empty");
                                }
                                if (TextUtils.isEmpty(params)) {
                                    throw new IllegalArgumentException("VerificationParameters is null or empty");
                                }
                                scriptResources.add(new VerificationScriptResource(vendorKey, url, params));
                            } else {
                                scriptResources.add(new VerificationScriptResource(null, url, null));
                            }
                        }
                    }

                    // With these fixed constants (video, viewable, native owner), none of the
                    // configuration checks below throws. They matter only if the constants change.
                    CreativeType creativeType = CreativeType.VIDEO;
                    ImpressionType impressionType = ImpressionType.VIEWABLE;
                    Owner owner = Owner.NATIVE;
                    if (creativeType == null) {
                        throw new IllegalArgumentException("CreativeType is null");
                    } else if (impressionType == null) {
                        throw new IllegalArgumentException("ImpressionType is null");
                    } else if (owner == null) {
                        throw new IllegalArgumentException("Impression owner is null");
                    } else if (owner == Owner.NONE) {
                        throw new IllegalArgumentException("Impression owner is none");
                    } else if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT) {
                        throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                    } else if (impressionType == ImpressionType.DEFINED_BY_JAVASCRIPT) {
                        throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                    } else {
                        // The same native owner is given for both owner arguments.
                        AdSessionConfiguration adSessionConfiguration = new AdSessionConfiguration(
                                creativeType, impressionType, owner, owner);
                        String omSdk = this.omSdkScript;
                        Partner partner = this.partner;
                        if (partner == null) {
                            throw new IllegalArgumentException("Partner is null");
                        } else if (omSdk == null) {
                            throw new IllegalArgumentException("OM SDK JS script content is null");
                        } else {
                            AdSessionContextType contextType = AdSessionContextType.NATIVE;
                            // The context is native and carries the partner, the script text and
                            // the collected resources; its other arguments are null.
                            AdSessionContext context = new AdSessionContext(
                                    partner, null, omSdk, scriptResources, null, null, contextType);
                            if (!Omid.a()) {
                                throw new IllegalStateException("Method called before OM SDK activation");
                            } else {
                                // Each check here throws out of onAdLoaded uncaught, leaving
                                // adSession assigned but mediaEvents or adEvents possibly unset.
                                this.adSession = new m_2(adSessionConfiguration, context);
                                m_2 session = this.adSession;
                                if (owner != session.a.b) {
                                    throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
                                } else if (session.e) {
                                    throw new IllegalStateException("AdSession is started");
                                } else if (session.f) {
                                    throw new IllegalStateException("AdSession is finished");
                                } else if (session.d.c != null) {
                                    throw new IllegalStateException("MediaEvents already exists for AdSession");
                                } else {
                                    // The MediaEvents is stored both on the session and on this
                                    // tracker. Every later media signal goes through
                                    // this.mediaEvents.
                                    MediaEvents mediaEvents = new MediaEvents(session);
                                    session.d.c = mediaEvents;
                                    this.mediaEvents = mediaEvents;
                                    session = this.adSession;
                                    if (session == null) {
                                        throw new IllegalArgumentException("AdSession is null");
                                    } else if (session.d.b != null) {
                                        throw new IllegalStateException("AdEvents already exists for AdSession");
                                    } else if (session.f) {
                                        throw new IllegalStateException("AdSession is finished");
                                    } else {
                                        AdEvents adEvents = new AdEvents(session);
                                        session.d.b = adEvents;
                                        this.adEvents = adEvents;
                                        this.adSession.a(this.jwPlayerView);

                                        // Every friendly view queued so far is registered with the
                                        // reason text "Error view".
                                        Iterator<FriendlyView> friendlyViewIterator =
                                                ((ArrayList<FriendlyView>) friendlyViews.tasks).iterator();
                                        while (friendlyViewIterator.hasNext()) {
                                            FriendlyView friendlyView = friendlyViewIterator.next();
                                            m_2 obstructionSession = this.adSession;
                                            ViewGroup viewGroup = friendlyView.view;
                                            FriendlyObstructionPurpose purpose;
                                            // The switch always reads index 3 of the map, so every
                                            // error view gets the same purpose. A value outside 1
                                            // to 4 gives OTHER.
                                            switch (ObstructionSwitchMap.map[3]) {
                                                case 1:
                                                    purpose = FriendlyObstructionPurpose.VIDEO_CONTROLS;
                                                    break;
                                                case 2:
                                                    purpose = FriendlyObstructionPurpose.CLOSE_AD;
                                                    break;
                                                case 3:
                                                    purpose = FriendlyObstructionPurpose.NOT_VISIBLE;
                                                    break;
                                                case 4:
                                                    purpose = FriendlyObstructionPurpose.OTHER;
                                                    break;
                                                default:
                                                    purpose = FriendlyObstructionPurpose.OTHER;
                                                    break;
                                            }
                                            obstructionSession.a(viewGroup, purpose, "Error view");
                                        }

                                        // Every view of the player, collected breadth-first, is a friendly obstruction
                                        View v = this.jwPlayerView;
                                        ArrayList<View> views = new ArrayList<>();
                                        ArrayList<View> queue = new ArrayList<>();
                                        queue.add(v);
                                        // Removing from the front makes the list a FIFO queue, so
                                        // views come out level by level. For a player with
                                        // children X and Y, where X holds Z, the order is player,
                                        // X, Y, Z.
                                        while (!queue.isEmpty()) {
                                            v = queue.remove(0);
                                            views.add(v);
                                            if (v instanceof ViewGroup) {
                                                ViewGroup group = (ViewGroup) v;
                                                int childCount = group.getChildCount();

                                                for (int c = 0; c < childCount; ++c) {
                                                    queue.add(group.getChildAt(c));
                                                }
                                            }
                                        }

                                        // Each collected view, the player itself included, is
                                        // registered as video controls. Views added after this
                                        // load are not registered for this session.
                                        Iterator<View> playerViewIterator = views.iterator();
                                        while (playerViewIterator.hasNext()) {
                                            View v2 = playerViewIterator.next();
                                            this.adSession.a(v2, FriendlyObstructionPurpose.VIDEO_CONTROLS, "Player Controls");
                                        }

                                        this.adSession.a();
                                        // The ad position comes from the event id through
                                        // IntValueHelper.toLevel and PositionSwitchMap. An
                                        // unmatched value keeps STANDALONE.
                                        int position = detailEvent.id;
                                        Integer skipOffset = detailEvent.score;
                                        VastProperties loadedEvent;
                                        // A non-null score makes the ad skippable with that offset
                                        // in seconds; for example, 5 becomes 5.0f. A null score
                                        // marks it not skippable with no offset.
                                        if (skipOffset != null) {
                                            int offset = skipOffset;
                                            boolean autoPlay = this.autoPlay;
                                            Position adPosition = Position.STANDALONE;
                                            switch (PositionSwitchMap.map[IntValueHelper.toLevel(position)]) {
                                                case 1:
                                                    adPosition = Position.PREROLL;
                                                    break;
                                                case 2:
                                                    adPosition = Position.MIDROLL;
                                                    break;
                                                case 3:
                                                    adPosition = Position.POSTROLL;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            float offsetSeconds = offset;
                                            if (adPosition == null) {
                                                throw new IllegalArgumentException("Position is null");
                                            }
                                            loadedEvent = new VastProperties(true, offsetSeconds, autoPlay, adPosition);
                                        } else {
                                            boolean autoPlay = this.autoPlay;
                                            Position adPosition = Position.STANDALONE;
                                            switch (PositionSwitchMap.map[IntValueHelper.toLevel(position)]) {
                                                case 1:
                                                    adPosition = Position.PREROLL;
                                                    break;
                                                case 2:
                                                    adPosition = Position.MIDROLL;
                                                    break;
                                                case 3:
                                                    adPosition = Position.POSTROLL;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (adPosition == null) {
                                                throw new IllegalArgumentException("Position is null");
                                            }
                                            loadedEvent = new VastProperties(false, null, autoPlay, adPosition);
                                        }

                                        // The loaded event may be published only once per session,
                                        // or it throws. Its flag is set right after publishing.
                                        AdEvents events = this.adEvents;
                                        com.iab.omid.library.jwplayer.e.c_2.a(events.a);
                                        com.iab.omid.library.jwplayer.e.c_2.b(events.a);
                                        m_2 loadedSession = events.a;
                                        JSONObject jsonObject = loadedEvent.a();
                                        if (loadedSession.i) {
                                            throw new IllegalStateException("Loaded event can only be sent once");
                                        } else {
                                            com.iab.omid.library.jwplayer.g.a_2 publisher = loadedSession.d;
                                            com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(),
                                                    "publishLoadedEvent", new Object[]{jsonObject});
                                            loadedSession.i = true;

                                            // Replay the events that arrived before the loaded event was published
                                            ArrayList<Runnable> queued = this.pendingActions.tasks;
                                            // The tasks run from a copy, so tasks added during the
                                            // replay do not disturb the iteration. eventsReady is
                                            // set first, so code that checks it during the replay
                                            // sees the session as ready.
                                            Iterator<Runnable> queuedActions = new ArrayList<>(queued).iterator();
                                            this.eventsReady = true;

                                            while (queuedActions.hasNext()) {
                                                queuedActions.next().run();
                                            }

                                            // Clearing the original list also drops anything added
                                            // to it during the replay.
                                            queued.clear();
                                            this.eventsReady = true;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when no session was built, that is, when the config is missing or not
            // frozen or the script is empty.
            Iterator<VerificationEntry> verificationIterator = verifications.iterator();
            while (verificationIterator.hasNext()) {
                Iterator<String> trackingUrlIterator = verificationIterator.next().trackingUrls.iterator();
                while (trackingUrlIterator.hasNext()) {
                    this.errorReporter.report(this.errorReason, trackingUrlIterator.next());
                }
            }
        }
    }

    /**
     * width is read as the media duration and height as the current time. A zero duration sends
     * nothing, and negative progress falls into quartile 1.
     */
    @Override
    public final void onAdProgress(SizeEvent sizeEvent) {
        this.adActive = true;
        if (canTrack()) {
            double time = sizeEvent.width;
            if (time != 0.0D) {
                // The thresholds use a 1e-6 tolerance: below 0 gives 1, below 0.25 gives 2, below
                // 0.5 gives 3, below 0.75 gives 4, and otherwise 5. At time 8 of 30 the progress
                // is about 0.267, which gives quartile 3. Time 0 gives 2.
                double progress = sizeEvent.height / time;
                int quartile;
                if (0.0 - progress > 1e-06) {
                    quartile = 1;
                } else if (0.25 - progress > 1e-06) {
                    quartile = 2;
                } else if (0.5 - progress > 1e-06) {
                    quartile = 3;
                } else if (0.75 - progress > 1e-06) {
                    quartile = 4;
                } else {
                    quartile = 5;
                }

                if (quartile != lastQuartile && IntValueHelper.toLevel(quartile) > IntValueHelper.toLevel(lastQuartile)) {
                    // The event is queued before lastQuartile changes, so the replayed task still
                    // sees the old value.
                    if (!eventsReady) {
                        pendingActions.tasks.add(new DispatchTask(6, this, sizeEvent));
                    } else {
                        // QuartileSwitchMap picks one of four signals. A quartile that maps to no
                        // case sends nothing but still moves lastQuartile forward.
                        switch (QuartileSwitchMap.map[IntValueHelper.toLevel(quartile)]) {
                            case 1:
                                AdEvents events = this.adEvents;
                                m_2 adSession = events.a;
                                if (adSession.f) {
                                    throw new IllegalStateException("AdSession is finished");
                                }

                                // Exceptions from adSession.a() are swallowed, so the impression
                                // is still attempted.
                                com.iab.omid.library.jwplayer.e.c_2.b(adSession);
                                adSession = events.a;
                                if (!adSession.e || adSession.f) {
                                    try {
                                        adSession.a();
                                    } catch (Exception ignored) {
                                    }
                                }

                                adSession = events.a;
                                com.iab.omid.library.jwplayer.g.a_2 publisher;
                                // The impression is published at most once per session and throws
                                // if sent again, so it precedes the start event.
                                if (adSession.e && !adSession.f) {
                                    if (adSession.h) {
                                        throw new IllegalStateException("Impression event can only be sent once");
                                    }

                                    publisher = adSession.d;
                                    com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "publishImpressionEvent", new Object[0]);
                                    adSession.h = true;
                                }

                                // The start event carries the duration, the stored player volume
                                // (not muted to 0) and the device volume. A volume outside 0 to 1
                                // or a negative duration throws.
                                MediaEvents media = this.mediaEvents;
                                float duration = (float) sizeEvent.width;
                                float vol = this.volume;
                                if (duration <= 0.0F) {
                                    throw new IllegalArgumentException("Invalid Media duration");
                                } else if (vol >= 0.0F && vol <= 1.0F) {
                                    com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                                    JSONObject data = new JSONObject();
                                    com.iab.omid.library.jwplayer.e.b_2.a(data, "duration", duration);
                                    com.iab.omid.library.jwplayer.e.b_2.a(data, "mediaPlayerVolume", vol);
                                    com.iab.omid.library.jwplayer.e.b_2.a(data, "deviceVolume", com.iab.omid.library.jwplayer.c.f_2.a().a);
                                    publisher = media.a.d;
                                    com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "start", data);
                                    break;
                                } else {
                                    throw new IllegalArgumentException("Invalid Media volume");
                                }
                            case 2:
                                media = this.mediaEvents;
                                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                                publisher = media.a.d;
                                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "firstQuartile", (JSONObject) null);
                                break;
                            case 3:
                                media = this.mediaEvents;
                                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                                publisher = media.a.d;
                                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "midpoint", (JSONObject) null);
                                break;
                            case 4:
                                media = this.mediaEvents;
                                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                                publisher = media.a.d;
                                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "thirdQuartile", (JSONObject) null);
                        }

                        lastQuartile = quartile;
                    }
                }
            }
        }
    }

    @Override
    public final void onAdClicked(OpenEvent openEvent) {
        if (canTrack()) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(5, this, openEvent));
            } else {
                MediaEvents media = this.mediaEvents;
                InteractionType interactionType = InteractionType.CLICK;
                if (interactionType == null) {
                    throw new IllegalArgumentException("InteractionType is null");
                } else {
                    com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                    JSONObject data = new JSONObject();
                    com.iab.omid.library.jwplayer.e.b_2.a(data, "interactionType", interactionType);
                    com.iab.omid.library.jwplayer.g.a_2 publisher = media.a.d;
                    com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "adUserInteraction", data);
                }
            }
        }
    }

    @Override
    public final void onAdCompleted(CodeEvent codeEvent) {
        // adActive is cleared before canTrack, so volume, mute and fullscreen stop even when
        // tracking is off.
        this.adActive = false;
        if (canTrack()) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(3, this, codeEvent));
            } else {
                MediaEvents media = this.mediaEvents;
                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                com.iab.omid.library.jwplayer.g.a_2 publisher = media.a.d;
                // After complete, the session is dropped, but mediaEvents and adEvents keep their
                // references until reset, which skips them because adSession is null.
                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "complete", (JSONObject) null);
                this.adSession.b();
                this.adSession = null;
                this.lastQuartile = 1;
                this.adActive = false;
                this.eventsReady = false;
            }
        }
    }

    @Override
    public final void onAdSkipped(TitleEvent titleEvent) {
        this.adActive = false;
        if (canTrack()) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(4, this, titleEvent));
            } else {
                // A skip sends no media signal of its own. It tears the session down in the same
                // order as reset.
                this.mediaEvents.a();
                this.adSession.b();
                this.adSession = null;
                this.lastQuartile = 1;
                this.adActive = false;
                this.eventsReady = false;
            }
        }
    }

    @Override
    public final void onAdPaused(ConnectEvent connectEvent) {
        if (canTrack()) {

            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(9, this, connectEvent));
            } else {
                MediaEvents media = this.mediaEvents;
                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                com.iab.omid.library.jwplayer.g.a_2 publisher = media.a.d;
                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "pause", (JSONObject) null);
            }
        }
    }

    @Override
    public final void onAdResumed(LevelEvent levelEvent) {
        if (canTrack()) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(10, this, levelEvent));
            } else if (levelEvent.level == 4) {
                MediaEvents media = this.mediaEvents;
                com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                com.iab.omid.library.jwplayer.g.a_2 publisher = media.a.d;
                com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "resume", (JSONObject) null);
            }
        }
    }

    @Override
    public final void onVolumeChanged(WidthEvent volumeEvent) {
        // Volume arrives as a percentage; for example, 50 becomes 0.5. While muted, 0 is sent but
        // the real volume is kept for unmuting.
        if (canTrack() && this.adActive) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(8, this, volumeEvent));
            } else {
                this.volume = volumeEvent.width / 100f;
                this.mediaEvents.a(muted ? 0f : volume);
            }
        }
    }

    @Override
    public final void onMuteChanged(ToggleEvent muteEvent) {
        if (canTrack() && this.adActive) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(7, this, muteEvent));
            } else {
                // The stored volume is resent unless muted, so unmuting restores the last volume
                // level.
                this.muted = muteEvent.checked;
                this.mediaEvents.a(muted ? 0f : volume);
            }
        }
    }

    @Override
    public final void onFullscreenChanged(LoadedFlagEvent fullscreenEvent) {
        if (canTrack() && this.adActive) {
            if (!eventsReady) {
                pendingActions.tasks.add(new DispatchTask(11, this, fullscreenEvent));
            } else {
                MediaEvents media = this.mediaEvents;
                PlayerState playerState;
                if (fullscreenEvent.flag) {
                    playerState = PlayerState.FULLSCREEN;
                } else {
                    playerState = PlayerState.NORMAL;
                }

                if (playerState == null) {
                    throw new IllegalArgumentException("PlayerState is null");
                } else {
                    com.iab.omid.library.jwplayer.e.c_2.a(media.a);
                    JSONObject data = new JSONObject();
                    com.iab.omid.library.jwplayer.e.b_2.a(data, "state", playerState);
                    com.iab.omid.library.jwplayer.g.a_2 publisher = media.a.d;
                    com.iab.omid.library.jwplayer.c.e_2.a().a(publisher.a.get(), "playerStateChange", data);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        this.reset();
        this.jwPlayerView = null;
        this.context = null;
        this.adEventBus.removeListener(AdEvent2.AD_PLAY, this);
        this.adEventBus.removeListener(AdEvent2.AD_PAUSE, this);
        this.adEventBus.removeListener(AdEvent2.AD_CLICK, this);
        this.adEventBus.removeListener(AdEvent2.AD_IMPRESSION, this);
        this.adEventBus.removeListener(AdEvent2.AD_TIME, this);
        this.adEventBus.removeListener(AdEvent2.AD_COMPLETE, this);
        this.adEventBus.removeListener(AdEvent2.AD_SKIPPED, this);
        this.adEventBus = null;
        this.volumeEventBus.removeListener(VolumeEvent.VOLUME, this);
        this.volumeEventBus.removeListener(VolumeEvent.MUTE, this);
        this.volumeEventBus = null;
        this.playbackEventBus.removeListener(ControlMode.FULLSCREEN, this);
        this.playbackEventBus = null;
        this.setupEventBus.removeListener(SetupEvent.SETUP, this);
        this.setupEventBus = null;
        this.errorReporter = null;
    }

    /**
     * Tracking needs verification tags on the current ad, a non-empty script and a non-null frozen
     * config. hasVerifications is updated only in onAdLoaded.
     */
    public final boolean canTrack() {
        if (this.hasVerifications && this.omSdkScript != null && !this.omSdkScript.isEmpty() && this.adConfig != null && this.adConfig.frozen) {
            return true;
        }

        return false;
    }
}
