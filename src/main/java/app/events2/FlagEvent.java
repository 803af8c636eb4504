/*
 * Event that carries one boolean flag along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class FlagEvent extends ActionHandler {

    public final boolean enabled;

    public FlagEvent(RequestContext requestContext, boolean enabled) {
        super(requestContext);
        this.enabled = enabled;
    }
}
