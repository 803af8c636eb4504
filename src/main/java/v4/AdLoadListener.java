package v4;

import app.events2.EventListener;
import app.events2.LoadedFlagEvent;

/** Listener for the player event: an ad is loaded. The player's dispatchers call it. */
public interface AdLoadListener extends EventListener {

    void onVisibilityChanged(LoadedFlagEvent event);
}
