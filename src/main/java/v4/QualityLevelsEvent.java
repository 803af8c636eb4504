package v4;

import app.events2.EventListener;
import app.events2.ListEvent;

/** Listener for the player event: the quality levels are known. The player's dispatchers call it. */
public interface QualityLevelsEvent extends EventListener {

    void onList(ListEvent event);
}
