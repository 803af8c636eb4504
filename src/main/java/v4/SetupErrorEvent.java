package v4;

import app.events2.EventListener;
import app.events2.NoteEvent;

/** Listener for the player event: setup fails. The player's dispatchers call it. */
public interface SetupErrorEvent extends EventListener {

    void onSetupError(NoteEvent event);
}
