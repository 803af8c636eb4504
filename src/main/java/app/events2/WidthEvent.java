/*
 * Event that carries one integer width along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class WidthEvent extends ActionHandler {

    public final int width;

    public WidthEvent(RequestContext requestContext, int width) {
        super(requestContext);
        this.width = width;
    }
}
