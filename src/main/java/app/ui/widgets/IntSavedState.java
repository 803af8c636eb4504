/*
 * Holds one int, savedInt, to be saved with a view's superclass state; writeToParcel appends it
 * after that state.
 */
package app.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.ParcelCreator;

public final class IntSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<IntSavedState> CREATOR = new ParcelCreator(21);

    public int savedInt;

    public IntSavedState(Parcel source) {
        super(source);
    }

    public IntSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written with writeInt, so any reader must take it with readInt at this position,
        // directly after the superclass state.
        out.writeInt(this.savedInt);
    }
}
