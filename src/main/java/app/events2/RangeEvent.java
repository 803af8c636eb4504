/*
 * Event that carries integer start and end bounds with a VideoFormat unit. The constructor takes
 * start before end, while the fields declare end first.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;
import app.stats.VideoFormat;

public final class RangeEvent extends ActionHandler {

    public final int end;
    public final int start;
    public final VideoFormat unit;

    public RangeEvent(RequestContext requestContext, int start, int end, VideoFormat videoFormat) {
        super(requestContext);
        this.start = start;
        this.end = end;
        this.unit = videoFormat;
    }
}
