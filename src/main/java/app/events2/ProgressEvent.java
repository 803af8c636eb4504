/*
 * Event that carries an integer progress value and a PlaylistItem for the current step, along with
 * the request context.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;
import app.playlist.PlaylistItem;

public final class ProgressEvent extends ActionHandler {

    public final int progress;
    public final PlaylistItem stepInfo;

    public ProgressEvent(RequestContext requestContext, int progress, PlaylistItem stepInfo) {
        super(requestContext);
        this.progress = progress;
        this.stepInfo = stepInfo;
    }
}
