/*
 * Immutable string pair that crosses a parcel as key and then value, and the parcel constructor
 * reads them back in that order. equals compares both strings with String.equals.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.Objects;

public final class KeyValue implements Parcelable {
    public static final Parcelable.Creator<KeyValue> CREATOR = new TypedParcelCreator(24);

    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(Parcel src) {
        this.key = src.readString();
        this.value = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyValue keyValue = (KeyValue) o;
        return key.equals(keyValue.key) &&
                value.equals(keyValue.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs give equal hashes.
        return Objects.hash(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }
}
