/*
 * Holds a key and a value string, parceled as two strings, and defines ordering and equality on
 * both so arrays of pairs can be sorted and searched. Both strings must be non-null before
 * comparing or testing equality.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.Objects;

// Ordered by key, then value, so sorted arrays of pairs can be binary-searched.
public final class StringPair implements Parcelable, Comparable {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public StringPair() {

    }

    @Override
    public int compareTo(Object o) {
        StringPair other = (StringPair) o;
        // The key decides first and the value only breaks ties. Example: for ("a","2") against
        // ("a","10") the keys tie, then '2' is compared with '1' and the result is positive, so
        // the ordering is lexicographic, not numeric.
        int result = key.compareTo(other.key);
        if (result == 0) {
            result = value.compareTo(other.value);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StringPair that = (StringPair) o;
        // Agrees with compareTo: equal pairs compare as 0.
        return key.equals(that.key) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<StringPair> CREATOR = new TypedParcelCreator(27);
}
