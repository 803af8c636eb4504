package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class StateEvent extends ActionHandler {
    /**
     * Has no payload; only the event type and request context matter.
     */
    public StateEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
