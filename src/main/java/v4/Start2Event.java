package v4;

import app.events2.EventListener;

/** Listener for the player event: a start. The player's dispatchers call it. */
public interface Start2Event extends EventListener {

    void onStart();
}
