/*
 * Event with no payload of its own; it only passes its request context to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class RotateEvent extends ActionHandler {
    public RotateEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
