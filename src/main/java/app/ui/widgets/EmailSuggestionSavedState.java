/*
 * Saved view state carrying one visible flag on top of the base view state.
 */
package app.ui.widgets;

import com.zennezo.ui.feeding.TypedParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class EmailSuggestionSavedState extends View.BaseSavedState {
    public boolean visible;
    public static final Creator<EmailSuggestionSavedState> CREATOR =
            new TypedParcelableCreator(23);

    public EmailSuggestionSavedState(Parcel parcel) {
        super(parcel);
    }

    public EmailSuggestionSavedState(Parcelable parcel) {
        super(parcel);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written after the superclass data, so reading must follow that order.
        super.writeToParcel(dest, flags);
        dest.writeBoolean(this.visible);
    }
}
