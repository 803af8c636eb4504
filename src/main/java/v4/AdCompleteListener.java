package v4;

import app.events2.EventListener;
import app.events2.ToggleEvent;

/** Listener for the player event: an ad completes. The player's dispatchers call it. */
public interface AdCompleteListener extends EventListener {

    void onAdComplete(ToggleEvent event);
}
