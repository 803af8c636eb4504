/*
 * Event that carries one scale factor as a double, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ScaleEvent extends ActionHandler {

    public final double scale;

    public ScaleEvent(RequestContext requestContext, double scale) {
        super(requestContext);
        this.scale = scale;
    }
}
