package savedstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.parcel.TypedParcelCreator;

/**
 * A view's saved state read back from a parcel: the superstate alone. Tag 28 of app.parcel.TypedParcelCreator.
 */
public final class RestoredState extends View.BaseSavedState {
    public static final Parcelable.Creator<RestoredState> CREATOR = new TypedParcelCreator(28);

    public RestoredState(Parcel source) {
        super(source);
    }
}
