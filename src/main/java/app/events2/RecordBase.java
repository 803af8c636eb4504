/*
 * Base for located record events that hold a label, a latitude and a longitude; each subclass
 * names its kind through getKind.
 */
package app.events2;

import java.util.Objects;

import app.core.ActionHandler;
import app.error.RequestContext;

public abstract class RecordBase extends ActionHandler {

    public final String label;
    public final double latitude;
    public final double longitude;

    public RecordBase(RequestContext requestContext, String label, double latitude, double longitude) {
        super(requestContext);
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public abstract int getKind();

    @Override
    public final boolean equals(Object obj) {
        // A value that is not a RecordBase falls back to the superclass's equals.
        if (!(obj instanceof RecordBase recordBase)) {
            return super.equals(obj);
        }
        // Neither getKind nor subclass fields are compared, so a RecordEvent and a
        // TimedRecordEvent with the same label and coordinates are equal; also, == treats 0.0 and
        // -0.0 as equal.
        return this.longitude == recordBase.longitude
                && this.latitude == recordBase.latitude
                && Objects.equals(this.label, recordBase.label);
    }

    /**
     * Hash over label and coordinates, matching equals; adding 0.0 maps -0.0 to 0.0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.label, this.latitude + 0.0, this.longitude + 0.0);
    }
}
