/*
 * Calendar validator that accepts a date only if it lies within optional inclusive bounds, with
 * Long.MIN_VALUE disabling either bound. Being parcelable, it can be written to and rebuilt from a
 * Parcel, which carries minDate and then maxDate.
 */
package com.zennezo.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;
import com.zennezo.ui.feeding.ParcelCreator;

public final class DateRangeValidator implements CalendarConstraints.DateValidator {
    public static final Parcelable.Creator<DateRangeValidator> CREATOR = new ParcelCreator(9);
    public final long minDate;
    public final long maxDate;

    public DateRangeValidator(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /**
     * Reads in the same order that writeToParcel writes, minDate first. Changing the order on only
     * one side would swap the bounds.
     */
    public DateRangeValidator(Parcel parcel) {
        minDate = parcel.readLong();
        maxDate = parcel.readLong();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean isValid(long date) {
        // Example with minDate 10 and maxDate 20: 9 fails the lower check, 20 passes both checks,
        // and 21 fails the upper check. With both bounds unset, every date is valid.
        boolean result = true;
        if (minDate != Long.MIN_VALUE && date < minDate)
            result = false;
        if (maxDate != Long.MIN_VALUE)
            result &= date <= maxDate;
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(minDate);
        dest.writeLong(maxDate);
    }
}
