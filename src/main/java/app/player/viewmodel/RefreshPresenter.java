package app.player.viewmodel;

import app.dispatch8.HandlerDispatcher;
import app.support.VisibilityTracker;
import config.AdRequestConfig;
import player2.PlayerCommandController;

/**
 * The side-seek control (ControlsRegistry keeps it under SIDE_SEEK): a tap on the left or right
 * side of the player seeks back or forward through the player's commands.
 */
public final class RefreshPresenter extends BaseViewModel {
    public final PlayerCommandController commands;

    public RefreshPresenter(PlayerCommandController commands, VisibilityTracker visibilityTracker,
                            HandlerDispatcher controlsEvents) {
        super(controlsEvents, visibilityTracker, null, visibilityTracker, null);
        this.commands = commands;
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        setUiEnabled(Boolean.TRUE);
    }

    /** A tap on the left side. */
    public void seekBack() {
        if (Boolean.TRUE.equals(uiEnabled.d()) && !controlsVisible) {
            commands.rewind();
        }
    }

    /** A tap on the right side. */
    public void seekForward() {
        if (Boolean.TRUE.equals(uiEnabled.d()) && !controlsVisible) {
            commands.fastForward();
        }
    }
}
