/*
 * Event that carries a visible flag, on or off, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class VisibilityEvent extends ActionHandler {

    public final boolean visible;

    public VisibilityEvent(RequestContext requestContext, boolean visible) {
        super(requestContext);
        this.visible = visible;
    }
}
