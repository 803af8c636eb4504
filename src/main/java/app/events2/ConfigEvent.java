package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ConfigEvent extends ActionHandler {
    /**
     * Has no payload; only the event type and request context matter.
     */
    public ConfigEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
