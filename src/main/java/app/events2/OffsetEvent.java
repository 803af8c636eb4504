/*
 * Event that carries one integer offset along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class OffsetEvent extends ActionHandler {

    public final int offset;

    public OffsetEvent(RequestContext requestContext, int offset) {
        super(requestContext);
        this.offset = offset;
    }
}
