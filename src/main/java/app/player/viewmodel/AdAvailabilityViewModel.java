/*
 * Keeps the UI enabled only while the attached config carries share info, and listens for ad break
 * start and end on adBreakEvents between attachConfig and detachListeners. attachConfig stores
 * config.shareInfo and publishes whether it exists in hasAdBreak. onIndex applies that rule again,
 * onLimit always disables the UI, and refresh reaches the base class only when the share info is
 * present and enabled.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import config.AdRequestConfig;
import config.ShareInfo;
import app.dispatch8.HandlerDispatcher;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.player.event.AdEvent2;
import app.player.model.PlayerStateListener;
import app.support.VisibilityTracker;
import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import app.dispatch7.PlaybackState2;

public final class AdAvailabilityViewModel extends BaseViewModel implements AdBreakEndEvent, AdBreakStartEvent {

    public HandlerDispatcher adBreakEvents;
    public MutableLiveData hasAdBreak;

    /**
     * Null when the config had no share info; then the UI stays disabled and refresh does nothing.
     */
    public ShareInfo currentAdBreak;

    public AdAvailabilityViewModel(HandlerDispatcher adBreakManager, VisibilityTracker remoteConfig, PlayerStateListener
            playerStateListener, VisibilityTracker playerConfig, PlaybackState2 playbackState2) {
        super(adBreakManager, remoteConfig, playerStateListener, playerConfig, playbackState2);
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        currentAdBreak = config.shareInfo;
        this.hasAdBreak.setValue(null != currentAdBreak);
        boolean enabled = (null != currentAdBreak);
        setUiEnabled(enabled);
        // These registrations are undone in detachListeners, which must run before release clears
        // adBreakEvents.
        adBreakEvents.addListener(AdEvent2.AD_BREAK_START, this);
        adBreakEvents.addListener(AdEvent2.AD_BREAK_END, this);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        adBreakEvents.removeListener(AdEvent2.AD_BREAK_START, this);
        adBreakEvents.removeListener(AdEvent2.AD_BREAK_END, this);
    }

    @Override
    public void refresh() {
        if ((this.currentAdBreak != null) && this.currentAdBreak.enabled)
            super.refresh();
    }

    @Override
    public void onIndex(IndexEvent event) {
        boolean enabled = (null != currentAdBreak);
        setUiEnabled(enabled);
    }

    @Override
    public void onLimit(LimitEvent event) {
        // Unlike onIndex, this ignores currentAdBreak and disables the UI unconditionally.
        boolean value = false;
        setUiEnabled(value);
    }

    @Override
    public void release() {
        super.release();
        adBreakEvents = null;
    }
}
