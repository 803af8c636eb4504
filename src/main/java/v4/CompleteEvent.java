package v4;

import app.events2.EventListener;

/** Listener for the player event: playback completes. The player's dispatchers call it. */
public interface CompleteEvent extends EventListener {

    void onComplete();
}
