/*
 * Event that carries one integer count along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class CountEvent extends ActionHandler {

    public final int count;

    public CountEvent(RequestContext requestContext, int count) {
        super(requestContext);
        this.count = count;
    }
}
