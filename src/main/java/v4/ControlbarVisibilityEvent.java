package v4;

import app.events2.EventListener;
import app.events2.VisibilityEvent;

/** Listener for the player event: the control bar shows or hides. The player's dispatchers call it. */
public interface ControlbarVisibilityEvent extends EventListener {

    void onVisibility(VisibilityEvent event);
}
