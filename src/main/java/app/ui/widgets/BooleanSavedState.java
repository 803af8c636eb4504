/*
 * Saves one boolean along with a view's superclass state. The parcel constructor reads it right
 * after that state, and writeToParcel writes it in the same position.
 */
package app.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;

import parcels.SavedStateCreator;

public final class BooleanSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<BooleanSavedState> CREATOR = new SavedStateCreator(8);
    public boolean savedBoolean;

    public BooleanSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // This read must stay at the same position as the write in writeToParcel, after the
        // superclass state, or the two will fall out of step.
        this.savedBoolean = ParcelWebUriUtils.readBoolean(in);
    }

    public BooleanSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBoolean(this.savedBoolean);
    }
}
