package v4;

import app.events2.EventListener;
import app.events2.LimitEvent;

/** Listener for the player event: an ad break starts (the limit tells the break kind). The player's dispatchers call it. */
public interface AdBreakStartEvent extends EventListener {

    void onLimit(LimitEvent event);
}
