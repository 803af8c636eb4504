package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ForwardEvent extends ActionHandler {
    /**
     * Has no payload; only the event type and request context matter.
     */
    public ForwardEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
