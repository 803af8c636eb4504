package v4;

import app.events2.EventListener;
import app.events2.LevelEvent;

/** Listener for the player event: an ad is clicked. The player's dispatchers call it. */
public interface AdClickListener extends EventListener {

    void onAdClick(LevelEvent event);
}
