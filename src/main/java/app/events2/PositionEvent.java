/*
 * Event that carries one integer position along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class PositionEvent extends ActionHandler {

    public final int position;

    public PositionEvent(RequestContext requestContext, int position) {
        super(requestContext);
        this.position = position;
    }
}
