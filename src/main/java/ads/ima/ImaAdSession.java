package ads.ima;

import app.bridge.PlayerBridge;
import app.breastfeeding.AdMetricsSampler;
import app.dispatch.TaskDispatcher;
import app.guard.GuardedCallback;
import app.player.event.AdEvent2;
import app.player.event.RepeatMode;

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
        this.adTag = adTag;
        this.player = player;
        this.adBreakType = adBreakType;
        // The sampler starts at count 0 with breakSampleCount as its target and this session as
        // owner.
        AdMetricsSampler sampler = new AdMetricsSampler(0);
        sampler.target = this;
        sampler.fixedSampleSize = 0;
        sampler.sampleCount = breakSampleCount;
        progressTracker = sampler;
        // The back-reference must be set here: ImaVideoAdPlayer builds its PositionWorker from
        // player.adSession.
        player.adSession = this;

        // watches the ad and player event streams
        TaskDispatcher taskRunner = new TaskDispatcher(this, 25);
        // The guard listens for VIEWABLE on player events and for AD_COMPLETE, AD_PAUSE and
        // AD_PLAY on ad events.
        GuardedCallback guard = new GuardedCallback();
        guard.handler = new Handler();
        guard.enabled = true;
        guard.paused = false;
        guard.callback = null;
        guard.completed = false;
        guard.adEvents = adEventDispatcher;
        guard.playerEvents = playerEventDispatcher;
        playerEventDispatcher.addListener(RepeatMode.VIEWABLE, guard);
        ListenerRegistry adEvents = adEventDispatcher;
        adEvents.addListener(AdEvent2.AD_COMPLETE, guard);
        adEvents.addListener(AdEvent2.AD_PAUSE, guard);
        adEvents.addListener(AdEvent2.AD_PLAY, guard);
        // The callback stays null until every listener is registered.
        guard.callback = taskRunner;
        adDisplayContainer = guard;
    }

    @Override
    public final void reportStart(Ad ad) {
        // lastAd is stored before delegating, so it is already set when the superclass handles the
        // ad.
        lastAd = ad;
        super.reportStart(ad);
    }

    @Override
    public final void reportError(AdErrorEvent event) {
        super.reportError(event);
        // The sampler is told after the superclass has handled the error.
        progressTracker.onSampleCounted(null);
    }

    /**
     * The break's position as FeedCallbacks.getAdBreakPosition gives it (1 pre, 2 mid, 3 post);
     * a break without an offset (5) is placed by the pod's own offset: 0 is pre, -1 post.
     */
    @Override
    public final String adPosition(AdPodInfo info) {
        int position = adBreakType;
        if (position == 5) {
            double offset = info.getTimeOffset();
            position = offset == 0.0 ? 1 : offset == -1.0 ? 3 : 2;
        }
        return positionName(position);
    }

    /** The page's name of a break position; a break requested without an offset is "api". */
    public static String positionName(int position) {
        switch (position) {
            case 1:
                return "pre";
            case 2:
                return "mid";
            case 3:
                return "post";
            default:
                return "api";
        }
    }

    @Override
    public final String buildEventJson(Ad ad, HashMap eventProps) {
        // getAdProgress also caches position and duration and pushes the update to every player
        // callback.
        progress = player.getAdProgress();
        source = "GOOGIMA_SDKS";

        return super.buildEventJson(ad, eventProps);
    }

}
