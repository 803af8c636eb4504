/*
 * Keeps ad-related UI flags on top of ControlsEventHandler. Between attachConfig and
 * detachListeners it listens for FULLSCREEN events on eventSource and copies each event's flag
 * into isPlayingAd. Each call to setAdMode or setUiEnabled recomputes isMutedUi from the new value
 * and the other stored LiveData value, and only then hands the call to the superclass. release
 * nulls eventSource, and detachListeners dereferences it, so detachListeners must run before
 * release.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.dispatch8.HandlerDispatcher;
import app.events2.LoadedFlagEvent;
import app.player.chapters.ChapterController;
import app.player.event.ControlMode;
import app.thumbnails.ThumbnailTrack;
import config.AdRequestConfig;
import player2.PlayerCommandController;

import v4.AdLoadListener;

public final class AdPlaybackViewModel extends ControlsEventHandler implements AdLoadListener {

    public final MutableLiveData isPlayingAd;
    public HandlerDispatcher eventSource;
    public final ChapterController settingsStore;
    public ThumbnailTrack adStore;
    public final PlayerCommandController clock;
    public final MutableLiveData isMutedUi;

    public AdPlaybackViewModel(
            HandlerDispatcher dispatchChannel,
            HandlerDispatcher eventSource,
            ChapterController settingsStore,
            ThumbnailTrack adStore,
            PlayerCommandController clock) {
        super(dispatchChannel);
        // Both flags start at FALSE, so observers read a non-null value before any event arrives.
        this.isPlayingAd = new MutableLiveData(Boolean.FALSE);
        this.isMutedUi = new MutableLiveData(Boolean.FALSE);
        this.eventSource = eventSource;
        this.settingsStore = settingsStore;
        this.adStore = adStore;
        this.clock = clock;
    }

    @Override
    public final void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        // The superclass handles the config first; this adds one listener, which detachListeners
        // removes with the same key.
        eventSource.addListener(ControlMode.FULLSCREEN, this);
    }

    @Override
    public final void detachListeners() {
        super.detachListeners();
        eventSource.removeListener(ControlMode.FULLSCREEN, this);
    }

    @Override
    public final void onVisibilityChanged(LoadedFlagEvent event) {
        isPlayingAd.setValue(event.flag);
    }

    @Override
    public final void release() {
        // The superclass is released before the references are dropped; clock and settingsStore
        // are final and stay set.
        super.release();
        eventSource = null;
        adStore = null;
    }

    @Override
    public final void setAdMode(Boolean enabled) {
        // isMutedUi is on only while the controls are on and this control is shown.
        Boolean bool = (Boolean) uiEnabled.getValue();
        // An unset uiEnabled counts as false here, whereas setUiEnabled treats an unset adMode as
        // true. Example: enabled true and uiEnabled null gives isMutedUi false.
        boolean adModeVal = bool != null ? bool : false;

        if (!enabled) {
            isMutedUi.setValue(Boolean.FALSE);
        } else {
            isMutedUi.setValue(adModeVal);
        }
        // isMutedUi is written before the superclass sees the new value, so its observers fire
        // first.
        super.setAdMode(enabled);
    }

    @Override
    public final void setUiEnabled(Boolean enabled) {
        // A null argument throws NullPointerException on unboxing. An unset adMode counts as
        // true; example: controls off and enabled true gives isMutedUi false.
        boolean enabledValue = enabled;
        Boolean bool = (Boolean) adMode.getValue();
        // adMode is read before the super call, so the check uses the value stored before this
        // call.
        boolean uiVal = bool != null ? bool : true;

        if (!uiVal) {
            isMutedUi.setValue(Boolean.FALSE);
        } else {
            isMutedUi.setValue(enabledValue);
        }
        super.setUiEnabled(enabled);
    }
}
