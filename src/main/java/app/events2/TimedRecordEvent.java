/*
 * Record event of kind 3 that adds a timestamp to the label and coordinates that RecordBase keeps;
 * the timestamp plays no part in equality.
 */
package app.events2;

import java.util.Date;

import app.error.RequestContext;

public final class TimedRecordEvent extends RecordBase {

    public final Date timestamp;

    public TimedRecordEvent(RequestContext requestContext, String label, double latitude, double longitude, Date date) {
        super(requestContext, label, latitude, longitude);
        this.timestamp = date;
    }

    @Override
    public final int getKind() {
        return 3;
    }
}
