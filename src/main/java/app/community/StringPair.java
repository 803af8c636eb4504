/*
 * An immutable pair of two strings that can travel through a Parcel; both values are written and
 * read in the order first, then second, and either may be null.
 */
package app.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class StringPair implements Parcelable {

    public static final Parcelable.Creator<StringPair> CREATOR = new CommandParcelCreator(29);

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public StringPair(@NonNull Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first);
        dest.writeString(this.second);
    }
}
