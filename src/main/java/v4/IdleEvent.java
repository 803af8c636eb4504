package v4;

import app.events2.EventListener;

/** Listener for the player event: the player goes idle. The player's dispatchers call it. */
public interface IdleEvent extends EventListener {

    void onIdle();
}
