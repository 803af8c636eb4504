package v4;

import app.events2.EventListener;
import app.events2.ProgressEvent;

/** Listener for the player event: the playlist item changes. The player's dispatchers call it. */
public interface PlaylistItemEvent extends EventListener {

    void onProgress(ProgressEvent event);
}
