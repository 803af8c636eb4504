/*
 * Declares the contract of a view model behind a VAST ad overlay. It listens to the player's
 * advertising events (break start and end, impression, meta, pause, play, time) and to controls
 * and fullscreen events. It takes the overlay's button clicks and exposes the overlay state as
 * LiveData for views to observe.
 */
package com.jwplayer.pub.ui.viewmodels;

import androidx.lifecycle.LiveData;

import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

public interface VastAdsViewModel extends AdvertisingEvents.OnAdBreakEndListener,
        AdvertisingEvents.OnAdBreakStartListener,
        AdvertisingEvents.OnAdImpressionListener,
        AdvertisingEvents.OnAdMetaListener,
        AdvertisingEvents.OnAdPauseListener,
        AdvertisingEvents.OnAdPlayListener,
        AdvertisingEvents.OnAdTimeListener,
        VideoPlayerEvents.OnControlsListener,
        VideoPlayerEvents.OnFullscreenListener{

    /**
     * The click handlers return nothing, so any effect they have reaches the views only through
     * the getters below.
     */
    void onFullscreenClicked(boolean isFullscreen);
    void onPipClicked();
    void onAdViewClicked();
    void onPlayClicked();
    void onPausedClicked();
    void onSkipClicked();

    LiveData getSkipButtonLabel();
    LiveData getSkipButtonAdEnabled();
    /**
     * This and isAdsControlsDisplayed return a plain boolean read at call time, not a LiveData to
     * observe.
     */
    boolean isAdPlaying();
    LiveData isSkipButtonVisible();
    LiveData isVisibleUI();
    LiveData getCurrentAdPosition();
    LiveData getAdDuration();
    LiveData getCombinedAdMessage();
    LiveData getSkipOffSet();
    LiveData isFullscreen();
    LiveData getSeekBarPosition();
    LiveData getSeekBarDuration();
    LiveData getPlayButtonStatus();
    boolean isAdsControlsDisplayed();
    LiveData getSkipMessage();

    LiveData getLoadingMessage();
    LiveData getAdPodMessage();
    LiveData getAdMessage();
    LiveData getNoCombinedAdMessage();
    LiveData getClickthroughUrl();
    LiveData isPipIconVisible();
}
