/*
 * Ad-play event type: an ActionHandler subclass that only passes its player context upward.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class AdPlayEvent extends ActionHandler {
    public AdPlayEvent(RequestContext requestContext) {
        super(requestContext);
    }
}
