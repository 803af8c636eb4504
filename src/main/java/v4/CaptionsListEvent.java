package v4;

import app.events2.EventListener;
import app.events2.ItemsCountEvent;

/** Listener for the player event: the caption track list is known. The player's dispatchers call it. */
public interface CaptionsListEvent extends EventListener {

    void onItemsCount(ItemsCountEvent event);
}
