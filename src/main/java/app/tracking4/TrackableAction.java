/*
 * Base for parcelable actions that run against a TrackingManager; subclasses supply execute and
 * the parceling.
 */
package app.tracking4;

import android.os.Parcelable;

public abstract class TrackableAction implements Parcelable {

    public abstract void execute(TrackingManager manager);

    @Override
    public final int describeContents() {
        return 0;
    }
}
