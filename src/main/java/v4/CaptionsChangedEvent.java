package v4;

import app.events2.CountEvent;
import app.events2.EventListener;

/** Listener for the player event: the caption track changes. The player's dispatchers call it. */
public interface CaptionsChangedEvent extends EventListener {

    void onCount(CountEvent event);
}
