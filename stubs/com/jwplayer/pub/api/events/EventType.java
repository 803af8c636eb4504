// Stand-in for the JW Player SDK's event types (com.jwplayer; the SDK is not served): each type hands its
// event to the listener interface that type is added with.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.EventListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

/**
 * Only these 14 types exist here, unlike JW Player's enum, which also has FULLSCREEN and AD_TIME
 * among others, so FullscreenEvent and AdTimeEvent have no type here to be dispatched by.
 */
public enum EventType {
    AD_REQUEST,
    AD_BREAK_START,
    AD_BREAK_END,
    AD_BREAK_IGNORED,
    AD_COMPLETE,
    AD_ERROR,
    AD_IMPRESSION,
    CONTROLBAR_VISIBILITY,
    ERROR,
    PAUSE,
    PLAY,
    PLAYLIST_COMPLETE,
    PLAYLIST_ITEM,
    TIME;

    /** Calls the listener's method for this type; throws ClassCastException for a listener of another type. */
    public void dispatch(EventListener listener, Event event) {
        switch (this) {
            case AD_REQUEST:
                ((AdvertisingEvents.OnAdRequestListener) listener).onAdRequest((AdRequestEvent) event);
                break;
            case AD_BREAK_START:
                ((AdvertisingEvents.OnAdBreakStartListener) listener).onAdBreakStart((AdBreakStartEvent) event);
                break;
            case AD_BREAK_END:
                ((AdvertisingEvents.OnAdBreakEndListener) listener).onAdBreakEnd((AdBreakEndEvent) event);
                break;
            case AD_BREAK_IGNORED:
                ((AdvertisingEvents.OnAdBreakIgnoredListener) listener).onAdBreakIgnored((AdBreakIgnoredEvent) event);
                break;
            case AD_COMPLETE:
                ((AdvertisingEvents.OnAdCompleteListener) listener).onAdComplete((AdCompleteEvent) event);
                break;
            case AD_ERROR:
                ((AdvertisingEvents.OnAdErrorListener) listener).onAdError((AdErrorEvent) event);
                break;
            case AD_IMPRESSION:
                ((AdvertisingEvents.OnAdImpressionListener) listener).onAdImpression((AdImpressionEvent) event);
                break;
            case CONTROLBAR_VISIBILITY:
                ((VideoPlayerEvents.OnControlBarVisibilityListener) listener)
                        .onControlBarVisibilityChanged((ControlBarVisibilityEvent) event);
                break;
            case ERROR:
                ((VideoPlayerEvents.OnErrorListener) listener).onError((ErrorEvent) event);
                break;
            case PAUSE:
                ((VideoPlayerEvents.OnPauseListener) listener).onPause((PauseEvent) event);
                break;
            case PLAY:
                ((VideoPlayerEvents.OnPlayListener) listener).onPlay((PlayEvent) event);
                break;
            case PLAYLIST_COMPLETE:
                ((VideoPlayerEvents.OnPlaylistCompleteListener) listener).onPlaylistComplete((PlaylistCompleteEvent) event);
                break;
            case PLAYLIST_ITEM:
                ((VideoPlayerEvents.OnPlaylistItemListener) listener).onPlaylistItem((PlaylistItemEvent) event);
                break;
            case TIME:
                ((VideoPlayerEvents.OnTimeListener) listener).onTime((TimeEvent) event);
                break;
        }
    }
}
