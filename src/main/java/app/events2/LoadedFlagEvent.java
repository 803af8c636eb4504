/*
 * Event that carries one boolean flag along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class LoadedFlagEvent extends ActionHandler {

    public final boolean flag;

    public LoadedFlagEvent(RequestContext requestContext, boolean flag) {
        super(requestContext);
        this.flag = flag;
    }
}
