package v4;

import app.events2.AdCompleteEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad completes. The player's dispatchers call it. */
public interface OnAdCompleteListener extends EventListener {

    void onAdComplete(AdCompleteEvent event);
}
