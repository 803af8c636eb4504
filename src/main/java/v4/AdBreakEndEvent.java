package v4;

import app.events2.EventListener;
import app.events2.IndexEvent;

/** Listener for the player event: an ad break ends. The player's dispatchers call it. */
public interface AdBreakEndEvent extends EventListener {

    void onIndex(IndexEvent event);
}
