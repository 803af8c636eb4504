package v4;

import app.events2.EventListener;
import app.events2.TransformEvent;

/** Listener for the player event: a transform event arrives. The player's dispatchers call it. */
public interface TransformEventListener extends EventListener {

    void onTransform(TransformEvent event);
}
