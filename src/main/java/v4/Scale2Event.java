package v4;

import app.events2.EventListener;
import app.events2.ScaleEvent;

/** Listener for the player event: a scale change. The player's dispatchers call it. */
public interface Scale2Event extends EventListener {

    void onScale(ScaleEvent event);
}
