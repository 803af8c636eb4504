package ads.ima;

import app.bridge.PlayerBridge;
import app.breastfeeding.AdMetricsSampler;
import app.dispatch.TaskDispatcher;
import app.eventbus.EventDispatcher;
import app.guard.GuardedCallback;
import app.player.event.AdEvent2;
import app.player.event.PlayerEventType;
import app.util.HashUtils;

import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import app.events.ListenerRegistry;

import java.util.HashMap;

/**
 * Session state for one ad break. The constructor links the player back to this session and
 * registers an event guard on both dispatchers.
 */
public final class ImaAdSession
        extends android.support.v4.media.session.i_2 {
    public final ImaVideoAdPlayer player;
    public final int adBreakType;
    public final AdMetricsSampler progressTracker;

    // state
    public Ad lastAd = null;
    public boolean active = false;
    public Ad pendingAd;

    public final GuardedCallback adDisplayContainer;

    public ImaAdSession(String adTag, PlayerBridge host, ListenerRegistry adEventDispatcher,
                        ListenerRegistry playerEventDispatcher,
                        ImaVideoAdPlayer player,
                        int adBreakType,
                        int breakSampleCount) {
        super(host);
        this.d = adTag;
        this.player = player;
        this.adBreakType = adBreakType;
        // The sampler starts at count 0 with breakSampleCount as its target and this session as
        // owner.
        AdMetricsSampler sampler = new AdMetricsSampler(0);
        sampler.owner = this;
        sampler.count = 0;
        sampler.sampleCount = breakSampleCount;
        progressTracker = sampler;
        // The back-reference must be set here: ImaVideoAdPlayer builds its PositionWorker from
        // player.adSession.
        player.adSession = this;

        // watches the ad and player event streams
        TaskDispatcher taskRunner = new TaskDispatcher(this, 25);
        // The guard listens for PLAYBACK on player events and for AD_COMPLETE, AD_PAUSE and
        // AD_PLAY on ad events.
        GuardedCallback guard = new GuardedCallback();
        guard.handler = new Handler();
        guard.enabled = true;
        guard.paused = false;
        guard.callback = null;
        guard.completed = false;
        guard.adEvents = adEventDispatcher;
        guard.playerEvents = playerEventDispatcher;
        ((EventDispatcher) playerEventDispatcher).addListener(PlayerEventType.PLAYBACK, guard);
        EventDispatcher adEvents = (EventDispatcher) adEventDispatcher;
        adEvents.addListener(AdEvent2.AD_COMPLETE, guard);
        adEvents.addListener(AdEvent2.AD_PAUSE, guard);
        adEvents.addListener(AdEvent2.AD_PLAY, guard);
        // The callback stays null until every listener is registered.
        guard.callback = taskRunner;
        adDisplayContainer = guard;
    }

    @Override
    public final void d(Ad ad) {
        // lastAd is stored before delegating, so it is already set when the superclass handles the
        // ad.
        lastAd = ad;
        super.d(ad);
    }

    @Override
    public final void f(AdErrorEvent event) {
        super.f(event);
        // The sampler is told after the superclass has handled the error.
        progressTracker.onSampleCounted(null);
    }

    @Override
    public final String b(AdPodInfo info) {
        // type 5 is derived from the pod's time offset
        int adBreakId = adBreakType == 5 ?
                HashUtils.hash(String.valueOf(info.getTimeOffset()))
                : adBreakType;

        return HashUtils.format(adBreakId);
    }

    @Override
    public final String a(Ad ad, HashMap eventProps) {
        // getAdProgress also caches position and duration and pushes the update to every player
        // callback.
        c = player.getAdProgress();
        b = "GOOGIMA_SDKS";

        return super.a(ad, eventProps);
    }

}
