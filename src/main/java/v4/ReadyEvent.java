package v4;

import app.events2.EventListener;

/** Listener for the player event: the player is set up. The player's dispatchers call it. */
public interface ReadyEvent extends EventListener {

    void onReady();
}
