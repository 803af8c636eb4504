package v4;

import app.events2.EventListener;

/** Listener for the player event: playback stops. The player's dispatchers call it. */
public interface StopEvent extends EventListener {

    void onPlayerStopped();
}
