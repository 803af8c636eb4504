/*
 * Holds an account profile: server id and uid, screen name, email, gender, first and last name,
 * birthday, creation date, an Address, address status, children, memory records, an active memory
 * record and a TryingToConceive. Unset fields are marked by sentinels: -1 for the server id and
 * address status, Long.MIN_VALUE for the two dates, and empty arrays for the lists. merge relies
 * on these sentinels to fill gaps from another User. The city, state, zip and other address parts
 * are not stored here; they are read and written straight through the held Address object. The
 * Parcel constructor mirrors the field order of writeToParcel.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class User implements Parcelable {

    /**
     * -1 means no server id yet; merge takes the other user's id only while this value is still
     * -1.
     */
    public long mServerId = -1;
    public String mServerUid;
    public String mScreenName;
    public String mEmail;
    public String mGender;
    public String mFirstName;
    public String mLastName;
    public Address mAddress;
    /**
     * Long.MIN_VALUE marks an unset birthday, and mDateCreated uses the same sentinel; merge tests
     * both dates against this value.
     */
    public long mBirthday = Long.MIN_VALUE;
    public long mDateCreated = Long.MIN_VALUE;
    /**
     * -1 marks an unknown address status, and merge fills it in only while it is still -1.
     */
    public int mAddressStatus = -1;
    public Child[] mChildren;
    public MemoryRecord mActiveMemoryRecord;
    public MemoryRecord[] mMemoryRecords;
    public TryingToConceive mTryingToConceive;

    // ----- init section
    public User() {
        // Starting with empty arrays instead of null lets getChildren and getMemoryRecords keep
        // their non-null contract, and lets merge call .length on a new User without a
        // NullPointerException.
        mChildren = new Child[0];
        mMemoryRecords = new MemoryRecord[0];
        // Creates an Address up front so that the pass-through getters and setters, such as
        // getCity or setZip, always have an object to work on.
        mAddress = new Address().setGuid("0");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Compares every field; arrays are compared element by element with Arrays.equals, and the
        // object fields with their own equals methods.
        return mServerId == user.mServerId &&
                mBirthday == user.mBirthday &&
                mDateCreated == user.mDateCreated &&
                mAddressStatus == user.mAddressStatus &&
                ObjectsCompat.equals(mServerUid, user.mServerUid) &&
                ObjectsCompat.equals(mScreenName, user.mScreenName) &&
                ObjectsCompat.equals(mEmail, user.mEmail) &&
                ObjectsCompat.equals(mGender, user.mGender) &&
                ObjectsCompat.equals(mFirstName, user.mFirstName) &&
                ObjectsCompat.equals(mLastName, user.mLastName) &&
                Arrays.equals(mChildren, user.mChildren) &&
                ObjectsCompat.equals(mActiveMemoryRecord, user.mActiveMemoryRecord) &&
                Arrays.equals(mMemoryRecords, user.mMemoryRecords) &&
                ObjectsCompat.equals(mAddress, user.mAddress) &&
                ObjectsCompat.equals(mTryingToConceive, user.mTryingToConceive);
    }

    @Override
    public int hashCode() {
        // Hashes the scalar and object fields together with ObjectsCompat.hash, then folds in
        // Arrays.hashCode of the children and of the memory records, multiplying by 31 at each
        // step. This matches the element-wise array comparison in equals.
        return (ObjectsCompat.hash(mServerId, mServerUid,
                        mScreenName, mEmail, mGender,
                        mFirstName, mLastName, mLastName, mBirthday,
                        mDateCreated, mAddress, mAddressStatus,
                        mActiveMemoryRecord, mTryingToConceive) * 31 +
                Arrays.hashCode(mChildren)) * 31 +
                Arrays.hashCode(mMemoryRecords);
    }

    /**
     * Fills each field that is still unset in this User from other, which must not be null. A
     * field counts as set when an id or status is not -1, a date is not Long.MIN_VALUE, a string
     * is neither null nor empty, an array has at least one element, or an object is not null. For
     * example, if this user's screen name is "" and other's is "amy", the result is "amy"; if this
     * user's screen name is "bo", it stays "bo".
     */
    public void merge(User other) {
        if (getServerId() == -1) {
            setServerId(other.getServerId());
        }
        if (TextUtils.isEmpty(getServerUid())) {
            setServerUid(other.getServerUid());
        }
        if (TextUtils.isEmpty(getScreenName())) {
            setScreenName(other.getScreenName());
        }
        if (TextUtils.isEmpty(getEmail())) {
            setEmail(other.getEmail());
        }
        // Gender is the exception: whenever the two values differ, other's value wins, even a null
        // one. For example, if this user has "F" and other has null, the result is null.
        if (!TextUtils.equals(getGender(), other.getGender())) {
            setGender(other.getGender());
        }
        if (TextUtils.isEmpty(getFirstName())) {
            setFirstName(other.getFirstName());
        }
        if (TextUtils.isEmpty(getLastName())) {
            setLastName(other.getLastName());
        }
        // Address parts are copied one at a time into this user's own Address object, so that
        // object and its guid are kept rather than replaced by other's.
        if (TextUtils.isEmpty(getZip())) {
            setZip(other.getZip());
        }
        if (TextUtils.isEmpty(getPostalCode())) {
            setPostalCode(other.getPostalCode());
        }
        if (TextUtils.isEmpty(getAddress1())) {
            setAddress1(other.getAddress1());
        }
        if (TextUtils.isEmpty(getAddress2())) {
            setAddress2(other.getAddress2());
        }
        if (TextUtils.isEmpty(getCity())) {
            setCity(other.getCity());
        }
        if (TextUtils.isEmpty(getState())) {
            setState(other.getState());
        }
        if (getAddressStatus() == -1) {
            setAddressStatus(other.getAddressStatus());
        }
        if (getBirthday() == Long.MIN_VALUE) {
            setBirthday(other.getBirthday());
        }
        if (getDateCreated() == Long.MIN_VALUE) {
            setDateCreated(other.getDateCreated());
        }
        // Assigns other's array itself, so after the merge both users hold the same array
        // instance.
        if (getChildren().length == 0) {
            // replace all
            setChildren(other.getChildren());
        }
        if (getActiveMemoryRecord() == null) {
            setActiveMemoryRecord(other.getActiveMemoryRecord());
        }
        if (getMemoryRecords().length == 0) {
            // replace all
            setMemoryRecords(other.getMemoryRecords());
        }
        // Takes other's TryingToConceive instance itself rather than a copy() of it, so later
        // changes made through either user show in both.
        if (getTryingToConceive() == null) {
            setTryingToConceive(other.getTryingToConceive());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is long, six strings, two longs, int, children array, active record,
        // records array, address, then trying-to-conceive. The Parcel constructor reads in exactly
        // this order, so the two methods must change together.
        dest.writeLong(mServerId);

        dest.writeString(mServerUid);
        dest.writeString(mScreenName);
        dest.writeString(mEmail);
        dest.writeString(mGender);

        dest.writeString(mFirstName);
        dest.writeString(mLastName);

        dest.writeLong(mBirthday);
        dest.writeLong(mDateCreated);
        dest.writeInt(mAddressStatus);

        dest.writeTypedArray(mChildren, flags);
        dest.writeParcelable(mActiveMemoryRecord, flags);
        dest.writeTypedArray(mMemoryRecords, flags);
        dest.writeParcelable(mAddress, flags);
        dest.writeParcelable(mTryingToConceive, flags);
    }

    public User(Parcel in) {
        mServerId = in.readLong();
        mServerUid = in.readString();
        mScreenName = in.readString();
        mEmail = in.readString();
        mGender = in.readString();

        mFirstName = in.readString();
        mLastName = in.readString();

        mBirthday = in.readLong();
        mDateCreated = in.readLong();
        mAddressStatus = in.readInt();

        // Each typed array is rebuilt through its element type's CREATOR, which pairs with
        // writeTypedArray above.
        mChildren = in.createTypedArray(Child.CREATOR);
        // readParcelable uses the given class loader to find the stored class's CREATOR; because
        // writeParcelable records a null as a null, an unset active record or trying-to-conceive
        // comes back null.
        mActiveMemoryRecord = in.readParcelable(MemoryRecord.class.getClassLoader());
        mMemoryRecords = in.createTypedArray(MemoryRecord.CREATOR);
        mAddress = in.readParcelable(Address.class.getClassLoader());
        mTryingToConceive = in.readParcelable(TryingToConceive.class.getClassLoader());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Nullable
    public MemoryRecord getActiveMemoryRecord() {
        return mActiveMemoryRecord;
    }

    @NonNull
    public Address getAddress() {
        return mAddress;
    }

    public String getAddress1() {
        // Reads from the held Address, like the other address getters, so mAddress must not be
        // null when this is called.
        return mAddress.getAddress1();
    }

    public String getAddress2() {
        return mAddress.getAddress2();
    }

    public int getAddressStatus() {
        return mAddressStatus;
    }

    public long getBirthday() {
        return mBirthday;
    }

    @NonNull
    public Child[] getChildren() {
        return mChildren;
    }

    public String getCity() {
        return mAddress.getCity();
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    @Nullable
    public String getGender() {
        return mGender;
    }

    public String getLastName() {
        return mLastName;
    }

    @NonNull
    public MemoryRecord[] getMemoryRecords() {
        return mMemoryRecords;
    }

    public String getPostalCode() {
        return mAddress.getPostalCode();
    }

    public String getScreenName() {
        return mScreenName;
    }

    public long getServerId() {
        return mServerId;
    }

    @NonNull
    public String getServerUid() {
        return mServerUid;
    }

    public String getState() {
        return mAddress.getState();
    }

    @Nullable
    public TryingToConceive getTryingToConceive() {
        return mTryingToConceive;
    }

    public String getZip() {
        return mAddress.getZip();
    }

    // ------------------- SETTERS ---------------------
    public User setActiveMemoryRecord(@Nullable MemoryRecord activeMemoryRecord) {
        // Every setter returns this so calls can be chained.
        mActiveMemoryRecord = activeMemoryRecord;
        return this;
    }

    public User setAddress(@NonNull Address address) {
        mAddress = address;
        return this;
    }

    public User setAddress1(String address1) {
        // Changes the held Address in place instead of replacing it, so any other reference to
        // that same Address object sees the change too.
        mAddress.setAddress1(address1);
        return this;
    }

    public User setAddress2(String address2) {
        mAddress.setAddress2(address2);
        return this;
    }

    public User setAddressStatus(int addressStatus) {
        mAddressStatus = addressStatus;
        return this;
    }

    public User setBirthday(long birthday) {
        mBirthday = birthday;
        return this;
    }

    public User setChildren(@NonNull Child[] children) {
        // Keeps the caller's array itself rather than a copy, so later changes to its elements
        // show up in this user.
        mChildren = children;
        return this;
    }

    public User setCity(String city) {
        mAddress.setCity(city);
        return this;
    }

    public User setDateCreated(long dateCreated) {
        mDateCreated = dateCreated;
        return this;
    }

    public User setEmail(String email) {
        mEmail = email;
        return this;
    }

    public User setFirstName(String firstName) {
        mFirstName = firstName;
        return this;
    }

    public User setGender(@Nullable String gender) {
        mGender = gender;
        return this;
    }

    public User setLastName(String lastName) {
        mLastName = lastName;
        return this;
    }

    public User setMemoryRecords(@NonNull MemoryRecord[] memoryRecords) {
        mMemoryRecords = memoryRecords;
        return this;
    }

    public User setPostalCode(String postalCode) {
        mAddress.setPostalCode(postalCode);
        return this;
    }

    public User setScreenName(String screenName) {
        mScreenName = screenName;
        return this;
    }

    public User setServerId(long serverid) {
        mServerId = serverid;
        return this;
    }

    public User setServerUid(@NonNull String serverUid) {
        mServerUid = serverUid;
        return this;
    }

    public User setState(String state) {
        mAddress.setState(state);
        return this;
    }

    public User setTryingToConceive(@Nullable TryingToConceive tryingToConceive) {
        mTryingToConceive = tryingToConceive;
        return this;
    }

    public User setZip(String zip) {
        mAddress.setZip(zip);
        return this;
    }
}
