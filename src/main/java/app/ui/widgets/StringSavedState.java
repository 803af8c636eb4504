/*
 * Holds one string, text, to be saved with a view's superclass state; writeToParcel appends it
 * after that state.
 */
package app.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.ParcelCreator;

public final class StringSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<StringSavedState> CREATOR = new ParcelCreator(22);
    public String text;

    public StringSavedState(Parcel in) {
        super(in);
    }

    public StringSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with writeString, which accepts null, so a reader must take it with readString
        // at this position.
        dest.writeString(this.text);
    }
}
