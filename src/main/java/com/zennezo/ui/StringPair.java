/*
 * Immutable, parcelable pair of nullable strings with value equality.
 */
package com.zennezo.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class StringPair implements Parcelable {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key then value, matching writeToParcel; changing one order without the other swaps the
     * fields.
     */
    public StringPair(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared null-safely, so two pairs with null keys are equal when their values
        // match.
        if (o != null && StringPair.class == o.getClass()) {
            StringPair p = (StringPair)o;
            return Objects.equals(key, p.key) && Objects.equals(value, p.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes both fields, consistent with equals.
        return Objects.hash(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<StringPair> CREATOR = new androidx.fragment.app.b_2(29);
}
