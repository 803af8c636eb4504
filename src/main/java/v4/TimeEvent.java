package v4;

import app.events2.CoordinateEvent;
import app.events2.EventListener;

/** Listener for the player event: the playback position moves. The player's dispatchers call it. */
public interface TimeEvent extends EventListener {

    void onCoordinate(CoordinateEvent event);
}
