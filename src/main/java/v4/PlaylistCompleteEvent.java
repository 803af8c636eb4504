package v4;

import app.events2.EventListener;

/** Listener for the player event: the playlist completes. The player's dispatchers call it. */
public interface PlaylistCompleteEvent extends EventListener {

    void onComplete();
}
