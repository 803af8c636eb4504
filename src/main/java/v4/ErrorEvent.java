package v4;

import app.events2.EventListener;

/** Listener for the player event: playback fails. The player's dispatchers call it. */
public interface ErrorEvent extends EventListener {

    void onError(app.events2.ErrorEvent event);
}
