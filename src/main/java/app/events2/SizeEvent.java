/*
 * Event that carries a width and a height as doubles. The constructor takes the width first, then
 * the height.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class SizeEvent extends ActionHandler {

    public final double height;
    public final double width;

    public SizeEvent(RequestContext requestContext, double width, double height) {
        super(requestContext);
        this.width = width;
        this.height = height;
    }
}
