package savedstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.parcel.TypedParcelCreator;

/**
 * A view's saved state read back from a parcel: the superstate alone. Built for
 * every tag past 28 of app.parcel.TypedParcelCreator (29 here).
 */
public final class RestoredRecord extends View.BaseSavedState {
    public static final Parcelable.Creator<RestoredRecord> CREATOR = new TypedParcelCreator(29);

    public RestoredRecord(Parcel source) {
        super(source);
    }
}
