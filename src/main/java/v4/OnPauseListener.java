package v4;

import app.events2.EventListener;
import app.events2.PauseEvent;

/** Listener for the player event: playback pauses. The player's dispatchers call it. */
public interface OnPauseListener extends EventListener {

    void onPause(PauseEvent event);
}
