package v4;

import app.events2.EventListener;
import app.events2.HighlightEvent;

/**
 * Listener for the viewability event (RepeatMode.VIEWABLE): whether the player is in view.
 * ToggleEventRouter calls it; NextUpPresenter and the ad's viewable-impression guard take it.
 */
public interface RepeatResult extends EventListener {

    void onHighlight(HighlightEvent event);
}
