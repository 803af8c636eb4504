/*
 * Ad-pause event type: an ActionHandler subclass that only passes its player context upward.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class AdPauseEvent extends ActionHandler {
    public AdPauseEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
