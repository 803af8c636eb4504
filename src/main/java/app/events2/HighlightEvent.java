/*
 * Event that carries a highlighted flag, on or off, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class HighlightEvent extends ActionHandler {

    public final boolean highlighted;

    public HighlightEvent(RequestContext requestContext, boolean highlighted) {
        super(requestContext);
        this.highlighted = highlighted;
    }
}
