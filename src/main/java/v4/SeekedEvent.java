package v4;

import app.events2.DistanceEvent;
import app.events2.EventListener;

/** Listener for the player event: a seek ends. The player's dispatchers call it. */
public interface SeekedEvent extends EventListener {

    void onDistance(DistanceEvent event);
}
