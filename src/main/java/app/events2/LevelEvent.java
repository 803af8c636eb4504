/*
 * Event that carries one integer level along with the request context it passes to ActionHandler.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class LevelEvent extends ActionHandler {

    public final int level;

    public LevelEvent(RequestContext requestContext, int level) {
        super(requestContext);
        this.level = level;
    }
}
