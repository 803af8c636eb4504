package v4;

import app.events2.EventListener;
import app.events2.RangeEvent;

/** Listener for the player event: the visual quality changes. The player's dispatchers call it. */
public interface VisualQualityEvent extends EventListener {

    void onRange(RangeEvent event);
}
