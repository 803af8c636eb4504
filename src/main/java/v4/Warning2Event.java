package v4;

import app.events2.ErrorEvent;
import app.events2.EventListener;

/** Listener for the player event: a warning. The player's dispatchers call it. */
public interface Warning2Event extends EventListener {

    void onWarning(ErrorEvent event);
}
