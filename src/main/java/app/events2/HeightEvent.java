/*
 * Event that carries one integer height along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class HeightEvent extends ActionHandler {

    public final int height;

    public HeightEvent(RequestContext requestContext, int height) {
        super(requestContext);
        this.height = height;
    }
}
