package v4;

import app.events2.CoordinateEvent;
import app.events2.EventListener;

/** Listener for the player event: a seek to a position. The player's dispatchers call it. */
public interface SeekTo2Event extends EventListener {

    void onSeekTo(CoordinateEvent event);
}
