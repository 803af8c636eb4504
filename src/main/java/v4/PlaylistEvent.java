package v4;

import app.events2.EventListener;
import app.events2.SelectionEvent;

/** Listener for the player event: a playlist is loaded. The player's dispatchers call it. */
public interface PlaylistEvent extends EventListener {

    void onPlaylist(SelectionEvent event);
}
