package v4;

import app.events2.DurationEvent;
import app.events2.EventListener;

/** Listener for the player event: a seek is requested. The player's dispatchers call it. */
public interface SeekRequestEvent extends EventListener {

    void onDuration(DurationEvent event);
}
