/*
 * Event that carries one integer limit along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class LimitEvent extends ActionHandler {

    public final int limit;

    public LimitEvent(RequestContext requestContext, int limit) {
        super(requestContext);
        this.limit = limit;
    }
}
