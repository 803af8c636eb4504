/*
 * Event that carries one title string along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class TitleEvent extends ActionHandler {

    public final String title;

    public TitleEvent(RequestContext requestContext, String title) {
        super(requestContext);
        this.title = title;
    }
}
