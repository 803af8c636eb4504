package v4;

import app.events2.EventListener;
import app.events2.OpenEvent;

/** Listener for the player event: the viewer opens the ad. The player's dispatchers call it. */
public interface AdClickEvent extends EventListener {

    void onAdClick(OpenEvent event);
}
