/*
 * Wraps an array of Profile objects for parcel transfer; the constructor stores the array it is
 * given, not a copy of it. equals is not overridden, so two instances are equal only when they are
 * the same object.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

public final class EntryList implements Parcelable {
    public static final Creator<EntryList> CREATOR = new RecapParcelCreator(24);

    public final Profile[] entries;

    public EntryList(Profile[] entries) {
        this.entries = entries;
    }

    public EntryList(Parcel src) {
        this.entries = src.createTypedArray(Profile.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a typed array, which the parcel constructor reads back with
        // Profile.CREATOR.
        dest.writeTypedArray(this.entries, flags);
    }
}
