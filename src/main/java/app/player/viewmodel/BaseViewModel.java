package app.player.viewmodel;

import app.dispatch7.PlaybackState2;
import app.dispatch8.HandlerDispatcher;
import app.player.model.PlayerStateListener;
import app.support.VisibilityTracker;

/**
 * Base of the control view models that give way to an overlay: controlsVisible is true while the
 * overlay (the settings menu) covers the controls, as the visibility tracker they register with
 * reports it. The player's state model and playback state are kept for the subclasses.
 */
public abstract class BaseViewModel extends ControlsEventHandler {
    public final VisibilityTracker visibilityTracker;
    public final PlayerStateListener playerStateListener;
    public final PlaybackState2 playbackState2;
    public boolean controlsVisible;

    public BaseViewModel(HandlerDispatcher controlsEvents, VisibilityTracker visibilityTracker,
                         PlayerStateListener playerStateListener, VisibilityTracker overlayTracker,
                         PlaybackState2 playbackState2) {
        super(controlsEvents);
        this.visibilityTracker = visibilityTracker;
        this.playerStateListener = playerStateListener;
        this.playbackState2 = playbackState2;
        if (overlayTracker != null) {
            overlayTracker.register(this);
        }
    }

    /** The overlay was shown or hidden; subclasses recompute their own enabled state. */
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
    }

    /** Sends the current enabled state to the observers again. */
    public void refresh() {
        setUiEnabled(uiEnabled.getValue());
    }
}
