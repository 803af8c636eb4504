package v4;

import app.events2.EventListener;
import app.events2.PositionEvent;

/** Listener for the player event: the quality level changes. The player's dispatchers call it. */
public interface LevelsChangedEvent extends EventListener {

    void onPosition(PositionEvent event);
}
