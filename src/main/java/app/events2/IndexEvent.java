/*
 * Event that carries one integer index along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class IndexEvent extends ActionHandler {

    public final int index;

    public IndexEvent(RequestContext requestContext, int index) {
        super(requestContext);
        this.index = index;
    }
}
