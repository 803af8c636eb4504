package v4;

import app.events2.AdPauseEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad pauses. The player's dispatchers call it. */
public interface OnAdPauseListener extends EventListener {

    void onAdPause(AdPauseEvent event);
}
