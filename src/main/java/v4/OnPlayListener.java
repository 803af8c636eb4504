package v4;

import app.events2.EventListener;
import app.events2.PlayEvent;

/** Listener for the player event: playback starts. The player's dispatchers call it. */
public interface OnPlayListener extends EventListener {

    void onPlay(PlayEvent event);
}
