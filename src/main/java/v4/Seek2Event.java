package v4;

import app.events2.DistanceEvent;
import app.events2.EventListener;

/** Listener for the player event: a seek by offset. The player's dispatchers call it. */
public interface Seek2Event extends EventListener {

    void onSeek(DistanceEvent event);
}
