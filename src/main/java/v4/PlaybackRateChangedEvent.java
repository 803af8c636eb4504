package v4;

import app.events2.EventListener;
import app.events2.ScaleEvent;

/** Listener for the player event: the playback rate changes. The player's dispatchers call it. */
public interface PlaybackRateChangedEvent extends EventListener {

    void onScale(ScaleEvent event);
}
