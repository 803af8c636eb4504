package v4;

import app.events2.EventListener;
import app.events2.SkipEvent;

/** Listener for the player event: a skip. The player's dispatchers call it. */
public interface Skip2Event extends EventListener {

    void onSkip(SkipEvent event);
}
