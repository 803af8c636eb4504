/*
 * Event that carries one distance as a double, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class DistanceEvent extends ActionHandler {

    public final double distance;

    public DistanceEvent(RequestContext requestContext, double distance) {
        super(requestContext);
        this.distance = distance;
    }
}
