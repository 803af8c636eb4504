package v4;

import app.events2.ErrorEvent;
import app.events2.EventListener;

/** Listener for the player event: playback reports a warning. The player's dispatchers call it. */
public interface WarningEvent extends EventListener {

    void onWarning(ErrorEvent event);
}
