/*
 * Event that carries an integer rotation and separate horizontal and vertical scale factors as
 * doubles, along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class TransformEvent extends ActionHandler {

    public final int rotation;
    public final double scaleX;
    public final double scaleY;

    public TransformEvent(RequestContext requestContext, int rotation, double scaleX, double scaleY) {
        super(requestContext);
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
