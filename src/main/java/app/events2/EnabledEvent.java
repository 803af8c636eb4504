/*
 * Event that carries an enabled flag, on or off, along with the request context it passes to
 * ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class EnabledEvent extends ActionHandler {

    public final boolean enabled;

    public EnabledEvent(RequestContext requestContext, boolean enabled) {
        super(requestContext);
        this.enabled = enabled;
    }
}
