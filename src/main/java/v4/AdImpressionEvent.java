package v4;

import app.events2.DetailEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad impression is counted. The player's dispatchers call it. */
public interface AdImpressionEvent extends EventListener {

    void onAdImpression(DetailEvent event);
}
