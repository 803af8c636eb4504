package v4;

import app.events2.EventListener;

/** Listener for the player event: a stop. The player's dispatchers call it. */
public interface Stop2Event extends EventListener {

    void onComplete();
}
