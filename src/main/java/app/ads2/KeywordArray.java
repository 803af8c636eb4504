/*
 * Holds an array of Keyword objects for parceling and compares them element by element. It is
 * built either from a caller's array, which is kept by reference, or from a Parcel read through
 * ParcelWebUriUtils.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;

public final class KeywordArray implements Parcelable {
    public final Keyword[] tags;

    public final Keyword probe = new Keyword("");

    public KeywordArray(Keyword[] tags) {
        this.tags = tags;
    }

    public KeywordArray(Parcel in) {
        Parcelable[] parcelables = ParcelWebUriUtils.readParcelableArray(in, Keyword.class.getClassLoader(), Keyword.class);
        // A null array from the parcel becomes an empty one, so tags is not null after this
        // constructor. copyOfRange turns the Parcelable[] into a Keyword[] and throws
        // ArrayStoreException if an element is not a Keyword.
        this.tags = parcelables != null ? Arrays.copyOfRange(parcelables, 0, parcelables.length, Keyword[].class) : new Keyword[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeywordArray that = (KeywordArray) o;
        // Element-wise equality, matched by Arrays.hashCode below so that equal arrays hash alike.
        return Arrays.equals(tags, that.tags);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tags);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelableArray(dest, tags, flags);
    }

    public static final Creator<KeywordArray> CREATOR = new TypedParcelCreator(14);
}
