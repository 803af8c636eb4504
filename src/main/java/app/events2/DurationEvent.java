/*
 * Event that carries one duration as a double, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class DurationEvent extends ActionHandler {

    public final double duration;

    public DurationEvent(RequestContext requestContext, double duration) {
        super(requestContext);
        this.duration = duration;
    }
}
