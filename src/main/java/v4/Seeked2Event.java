package v4;

import app.events2.DurationEvent;
import app.events2.EventListener;

/** Listener for the player event: a seek starts. The player's dispatchers call it. */
public interface Seeked2Event extends EventListener {

    void onSeeked(DurationEvent event);
}
