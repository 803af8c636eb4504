/*
 * Record event of kind 2 that adds a map and a date to the label and coordinates that RecordBase
 * keeps; neither of these fields takes part in equality.
 */
package app.events2;

import java.util.Date;
import java.util.HashMap;

import app.error.RequestContext;

public final class RecordEvent extends RecordBase {

    public final HashMap map;
    public final Date date;

    public RecordEvent(RequestContext requestContext, HashMap hashMap, String label, double latitude, double longitude, String extraText, Date date, double extraValue) {
        super(requestContext, label, latitude, longitude);
        // The map is stored by reference, not copied.
        this.map = hashMap;
        this.date = date;
    }

    @Override
    public final int getKind() {
        return 2;
    }
}
