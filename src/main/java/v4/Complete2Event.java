package v4;

import app.events2.EventListener;

/** Listener for the player event: a completion. The player's dispatchers call it. */
public interface Complete2Event extends EventListener {

    void onComplete();
}
