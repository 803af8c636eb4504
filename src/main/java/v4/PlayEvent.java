package v4;

import app.events2.EventListener;
import app.events2.SkipEvent;

/** Listener for the player event: playback starts. The player's dispatchers call it. */
public interface PlayEvent extends EventListener {

    void onSkip(SkipEvent event);
}
