/*
 * Holds an array of StringPair, parceled through ParcelWebUriUtils and compared element by
 * element. It can report whether a given key and value are absent from the array. That lookup is a
 * binary search, so the array must stay sorted in StringPair order.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.parcel.RecapParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;

// Pairs are expected to be sorted; see StringPair.
public final class StringPairArray implements Parcelable {
    public final StringPair[] pairs;
    /**
     * Reused search key that each addIfUnique call overwrites, so concurrent calls on one instance
     * interfere.
     */
    public final StringPair probe = new StringPair("", "");

    public StringPairArray(StringPair[] pairs) {
        this.pairs = pairs;
    }

    public StringPairArray(Parcel in) {
        Parcelable[] parcelables = ParcelWebUriUtils.readParcelableArray(in, StringPair.class.getClassLoader(), StringPair.class);
        // A null array from the parcel becomes an empty one. copyOfRange throws
        // ArrayStoreException if an element is not a StringPair.
        this.pairs = parcelables != null ? Arrays.copyOfRange(parcelables, 0, parcelables.length, StringPair[].class) : new StringPair[0];
    }

    /**
     * Returns true only when key and value are both non-empty and the pair is not in pairs; pairs
     * is left unchanged. Example: with pairs [("a","1"),("b","2")], ("b","2") is found at index 1
     * and gives false. ("b","3") searches to -3 and gives true. An empty key gives false without a
     * search.
     */
    public boolean addIfUnique(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            probe.key = key;
            probe.value = value;
            return Arrays.binarySearch(pairs, probe) < 0;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StringPairArray that = (StringPairArray) o;
        // Element-wise equality, matched by Arrays.hashCode below so that equal arrays hash alike.
        return Arrays.equals(pairs, that.pairs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pairs);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelableArray(dest, pairs, flags);
    }

    public static final Parcelable.Creator<StringPairArray> CREATOR = new RecapParcelCreator(27);
}
