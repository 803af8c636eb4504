package v4;

import app.events2.EventListener;
import app.events2.GroupEvent;

/** Listener for the player event: the audio track list is known. The player's dispatchers call it. */
public interface AudioTracksEvent extends EventListener {

    void onGroup(GroupEvent event);
}
