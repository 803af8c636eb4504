/*
 * Holds an array of Label objects for parceling and compares them element by element. It is built
 * either from a caller's array, which is kept by reference, or from a Parcel read through
 * ParcelWebUriUtils.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;

public final class LabelArray implements Parcelable {
    public final Label[] labels;
    public final Label probe = new Label("");

    public LabelArray(Label[] labels) {
        this.labels = labels;
    }

    public LabelArray(Parcel in) {
        Parcelable[] parcelables = ParcelWebUriUtils.readParcelableArray(in, Label.class.getClassLoader(), Label.class);
        // A null array from the parcel becomes an empty one, so labels is not null after this
        // constructor. copyOfRange turns the Parcelable[] into a Label[] and throws
        // ArrayStoreException if an element is not a Label.
        this.labels = parcelables != null ? Arrays.copyOfRange(parcelables, 0, parcelables.length, Label[].class) : new Label[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LabelArray labelArray = (LabelArray) o;
        // Element-wise equality, matched by Arrays.hashCode below so that equal arrays hash alike.
        return Arrays.equals(labels, labelArray.labels);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(labels);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelableArray(dest, labels, flags);
    }

    public static final Creator<LabelArray> CREATOR = new TypedParcelCreator(12);
}
