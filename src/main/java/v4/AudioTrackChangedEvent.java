package v4;

import app.events2.EventListener;
import app.events2.HeightEvent;

/** Listener for the player event: the audio track changes. The player's dispatchers call it. */
public interface AudioTrackChangedEvent extends EventListener {

    void onHeight(HeightEvent event);
}
