package app.parcel.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two strings that travel in a parcel, first then second; subclasses give the pair its CREATOR.
 */
public abstract class ListItem implements Parcelable {
    public final String first;
    public final String second;

    public ListItem(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public ListItem(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }
}
