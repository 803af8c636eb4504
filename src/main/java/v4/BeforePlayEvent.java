package v4;

import app.events2.EventListener;

/** Listener for the player event: playback is about to start. The player's dispatchers call it. */
public interface BeforePlayEvent extends EventListener {

    void onBeforePlay();
}
