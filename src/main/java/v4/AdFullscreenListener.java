package v4;

import app.events2.EventListener;
import app.events2.SizeEvent;

/** Listener for the player event: an ad changes fullscreen size. The player's dispatchers call it. */
public interface AdFullscreenListener extends EventListener {

    void onFullscreen(SizeEvent event);
}
