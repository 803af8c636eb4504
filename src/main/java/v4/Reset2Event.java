package v4;

import app.events2.EventListener;

/** Listener for the player event: a reset. The player's dispatchers call it. */
public interface Reset2Event extends EventListener {

    void onReset();
}
