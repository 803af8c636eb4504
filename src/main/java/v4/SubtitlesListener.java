package v4;

import app.events2.EventListener;
import app.events2.ProgressEvent;

/** Listener for the player event: the subtitle item changes. The player's dispatchers call it. */
public interface SubtitlesListener extends EventListener {

    void onItem(ProgressEvent event);
}
