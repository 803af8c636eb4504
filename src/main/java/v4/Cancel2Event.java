package v4;

import app.events2.EventListener;

/** Listener for the player event: a cancel. The player's dispatchers call it. */
public interface Cancel2Event extends EventListener {

    void onCancel();
}
