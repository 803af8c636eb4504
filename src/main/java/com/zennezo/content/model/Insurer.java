package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Insurer implements Parcelable {

    /**
     * Constructor fields are final, but phone is mutable and set separately after construction.
     */
    public final String id;
    public final String code;
    public final String name;
    public final boolean enabled;
    /**
     * phone takes part in equals and hashCode, so changing it while the object sits in a
     * hash-based collection breaks lookups there.
     */
    public String phone;

    public Insurer(String id, String code, String name, boolean enabled) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel exactly.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        // The boolean is written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.phone);
    }

    public static final Creator<Insurer> CREATOR = new Creator<Insurer>() {

        @Override
        public Insurer createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads consume id, code, name and
            // enabled in write order.
            Insurer insurer = new Insurer(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() == 1);
            // phone is written last, so it must be read after the constructor arguments.
            insurer.phone = source.readString();

            return insurer;
        }

        @Override
        public Insurer[] newArray(int size) {
            return new Insurer[size];
        }
    };

    @Override
    public String toString() {
        // May return null when name is null.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Insurer insurer = (Insurer) o;

        if (id != null ? !id.equals(insurer.id) : insurer.id != null) return false;
        if (phone != null ? !phone.equals(insurer.phone) : insurer.phone != null) return false;
        if (code != null ? !code.equals(insurer.code) : insurer.code != null) return false;
        if (name != null ? !name.equals(insurer.name) : insurer.name != null) return false;
        return enabled == insurer.enabled;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
