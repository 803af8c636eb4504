package v4;

import app.events2.EventListener;
import app.events2.FlagEvent;

/** Listener for the player event: a flag changes. The player's dispatchers call it. */
public interface FlagListener extends EventListener {

    void onFlag(FlagEvent event);
}
