/*
 * Event built from a request context and a list of items; it passes the context to ActionHandler.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ItemsLoadedEvent extends ActionHandler {
    public ItemsLoadedEvent(RequestContext requestContext, ArrayList arrayList) {
        super(requestContext);
    }
}
