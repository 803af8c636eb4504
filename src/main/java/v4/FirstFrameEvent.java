package v4;

import app.events2.EventListener;

/** Listener for the player event: the first frame shows. The player's dispatchers call it. */
public interface FirstFrameEvent extends EventListener {

    void onFirstFrame();
}
