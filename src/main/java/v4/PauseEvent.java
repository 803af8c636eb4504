package v4;

import app.events2.EventListener;

/** Listener for the player event: playback pauses. The player's dispatchers call it. */
public interface PauseEvent extends EventListener {

    void onPause();
}
