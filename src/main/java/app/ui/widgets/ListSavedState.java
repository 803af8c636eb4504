/*
 * Carries a list's single selection and an array of selections in a view's saved state through a
 * Parcel.
 */
package app.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.zennezo.ui.feeding.TypedParcelableCreator;

public final class ListSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<ListSavedState> CREATOR = new TypedParcelableCreator(21);

    public int selection;
    public int[] selections;

    public ListSavedState(Parcelable superState) {
        super(superState);
    }

    public ListSavedState(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selection);
        // Written after the int selection; Parcel stores a null selections array as length -1.
        dest.writeIntArray(selections);
    }

}
