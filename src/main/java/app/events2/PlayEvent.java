/*
 * An ActionHandler subclass that adds nothing: its constructor only passes the request context to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class PlayEvent extends ActionHandler {
    public PlayEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
