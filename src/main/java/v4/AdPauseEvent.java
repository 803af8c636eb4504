package v4;

import app.events2.ConnectEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad pauses. The player's dispatchers call it. */
public interface AdPauseEvent extends EventListener {

    void onAdPause(ConnectEvent event);
}
