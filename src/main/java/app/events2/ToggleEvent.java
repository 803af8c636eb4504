/*
 * Event that carries a checked flag, on or off, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ToggleEvent extends ActionHandler {

    public final boolean checked;

    public ToggleEvent(RequestContext requestContext, boolean checked) {
        super(requestContext);
        this.checked = checked;
    }
}
