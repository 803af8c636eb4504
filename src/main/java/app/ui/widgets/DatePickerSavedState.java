/*
 * Keeps a date picker's selected date and its allowed minimum and maximum as three longs in a
 * view's saved state, passed through a Parcel.
 */
package app.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.zennezo.ui.feeding.ParcelCreator;

public final class DatePickerSavedState extends View.BaseSavedState {

    /**
     * Android looks up this static CREATOR to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<DatePickerSavedState> CREATOR = new ParcelCreator(23);

    public long date;
    public long maxDate;
    public long minDate;

    public DatePickerSavedState(Parcelable superState) {
        super(superState);
    }

    public DatePickerSavedState(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state in the order date, minDate, maxDate; any reader must
        // take them back in that order.
        dest.writeLong(date);
        dest.writeLong(minDate);
        dest.writeLong(maxDate);
    }

    @Override
    public String toString() {
        return "SavedState{" +
               "date=" + date +
               ", minDate=" + minDate +
               ", maxDate=" + maxDate +
               '}';
    }

}
