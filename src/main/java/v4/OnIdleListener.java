package v4;

import app.events2.EventListener;
import app.events2.IdleEvent;

/** Listener for the player event: the player goes idle. The player's dispatchers call it. */
public interface OnIdleListener extends EventListener {

    void onIdle(IdleEvent event);
}
