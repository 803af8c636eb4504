package v4;

import app.events2.EventListener;
import app.events2.TextEvent;

/** Listener for the player event: an ad fails. The player's dispatchers call it. */
public interface AdErrorEvent2 extends EventListener {

    void onAdError(TextEvent event);
}
