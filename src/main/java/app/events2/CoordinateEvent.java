/*
 * Event that carries an x and a y offset as doubles, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class CoordinateEvent extends ActionHandler {

    public final double offsetX;
    public final double offsetY;

    public CoordinateEvent(RequestContext requestContext, double offsetX, double offsetY) {
        super(requestContext);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
