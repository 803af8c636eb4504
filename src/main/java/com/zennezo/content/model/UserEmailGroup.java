/*
 * Holds an email group's id and name plus a three-state active flag that is true, false or null,
 * and carries all three through a Parcel.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEmailGroup implements Parcelable {
    public String id;
    public String name;
    /**
     * A boxed Boolean lets null stand for an unset state, which a primitive boolean cannot
     * express.
     */
    public Boolean active = null;

    public UserEmailGroup() {
    }

    public UserEmailGroup(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // readValue returns an Object that is cast back to Boolean; together with writeValue, this
        // keeps a null flag null across the Parcel. The read order matches writeToParcel.
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeValue(this.active);
    }

    public static final Parcelable.Creator<UserEmailGroup> CREATOR = new Parcelable.Creator<UserEmailGroup>() {

        @Override
        public UserEmailGroup createFromParcel(Parcel parcel) {
            return new UserEmailGroup(parcel);
        }

        @Override
        public UserEmailGroup[] newArray(int size) {
            return new UserEmailGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * This can return null, so unboxing the result into a primitive boolean at the call site
     * throws a NullPointerException when the flag is unset.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
