package v4;

import app.events2.CodeEvent;
import app.events2.EventListener;

/** Listener for the player event: an ad finishes. The player's dispatchers call it. */
public interface AdCompleteEvent extends EventListener {

    void onAdComplete(CodeEvent event);
}
