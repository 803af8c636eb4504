package v4;

import app.events2.AdPlayEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad plays. The player's dispatchers call it. */
public interface OnAdPlayListener extends EventListener {

    void onAdPlay(AdPlayEvent event);
}
