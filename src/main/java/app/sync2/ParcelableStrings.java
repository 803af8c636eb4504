/*
 * Holds four nullable strings and parcels them in field order, which CREATOR reads back in the
 * same order; ParcelableConfig uses it for its attachments.
 */
package app.sync2;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStrings implements Parcelable {

    public static final Parcelable.Creator<ParcelableStrings> CREATOR = new Parcelable.Creator<ParcelableStrings>() {
        @Override
        public ParcelableStrings createFromParcel(Parcel source) {
            ParcelableStrings strings = new ParcelableStrings();
            strings.first = source.readString();
            strings.second = source.readString();
            strings.third = source.readString();
            strings.fourth = source.readString();
            return strings;
        }

        @Override
        public ParcelableStrings[] newArray(int size) {
            return new ParcelableStrings[size];
        }
    };

    public String first;
    public String second;
    public String third;
    public String fourth;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel; a null field is written as null and reads
        // back as null.
        dest.writeString(first);
        dest.writeString(second);
        dest.writeString(third);
        dest.writeString(fourth);
    }
}
