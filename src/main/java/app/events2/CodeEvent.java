/*
 * Event that carries one integer code along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class CodeEvent extends ActionHandler {

    public final int code;

    public CodeEvent(RequestContext requestContext, int code) {
        super(requestContext);
        this.code = code;
    }
}
