package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.dispatch8.HandlerDispatcher;
import app.events2.EventListener;
import app.player.event.ControlsEvent;
import config.AdRequestConfig;

/**
 * Base of the player's control view models (ControlsRegistry keeps one per control). Each control
 * holds two flags: uiEnabled, whether the control itself is shown, and adMode, whether the
 * player's controls are on (the page's "controls" event, starting on). A control is visible only
 * when both are set. attachConfig starts listening for the controls event, detachListeners stops,
 * and release drops the dispatcher.
 */
public abstract class ControlsEventHandler implements EventListener {

    public HandlerDispatcher controlsEvents;
    public final MutableLiveData<Boolean> uiEnabled;
    public final MutableLiveData<Boolean> adMode;

    public ControlsEventHandler(HandlerDispatcher controlsEvents) {
        this.controlsEvents = controlsEvents;
        this.uiEnabled = new MutableLiveData<>(Boolean.FALSE);
        this.adMode = new MutableLiveData<>(Boolean.TRUE);
    }

    public void attachConfig(AdRequestConfig config) {
        controlsEvents.addListener(ControlsEvent.CONTROLS, this);
    }

    public void detachListeners() {
        controlsEvents.removeListener(ControlsEvent.CONTROLS, this);
    }

    public void release() {
        controlsEvents = null;
    }

    /** The player's controls were turned on or off. */
    public void onEnabled(boolean enabled) {
        setAdMode(enabled);
    }

    public void setUiEnabled(Boolean enabled) {
        uiEnabled.setValue(enabled);
    }

    public void setAdMode(Boolean enabled) {
        adMode.setValue(enabled);
    }
}
