package v4;

import app.events2.EventListener;

/** Listener for the player event: the player is released. The player's dispatchers call it. */
public interface OnReleaseListener extends EventListener {

    void onRelease();
}
