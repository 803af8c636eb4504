/*
 * Gathers registration input in a Parcelable holder: most profile fields are passed straight
 * through to a wrapped User, while the password, age group, parent value and consent snapshot are
 * kept on this object. The no-argument constructor and setUser keep user non-null, so the
 * forwarding methods can call it directly. Child-related calls go through requiredChild, which
 * adds an active first child when the user has none. Setters return this for chaining.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;

public class RegisterUserData implements Parcelable {
    public static final boolean DEFAULT_FIRST_PARENT_STATE = true;

    public User user;
    public String password;
    public String ageGroup;
    public int parent;
    @Nullable
    public ConsentSnapshot consentSnapshot;

    public RegisterUserData() {
        this.user = new User();
    }

    /**
     * Reads user, password, ageGroup, parent and consentSnapshot in the order writeToParcel writes
     * them; a snapshot written as null comes back null.
     */
    public RegisterUserData(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        password = in.readString();
        ageGroup = in.readString();
        parent = in.readInt();
        consentSnapshot = in.readParcelable(ConsentSnapshot.class.getClassLoader());
    }

    public static final Creator<RegisterUserData> CREATOR = new Creator<RegisterUserData>() {
        @Override
        public RegisterUserData createFromParcel(Parcel in) {
            return new RegisterUserData(in);
        }

        @Override
        public RegisterUserData[] newArray(int size) {
            return new RegisterUserData[size];
        }
    };

    /**
     * Each getter from here on that reads a profile field asks user at call time, so it reflects
     * changes made to user after this object was built.
     */
    @Nullable
    public Address getAddress() {
        return user.getAddress();
    }

    public String getAddress1() {
        return user.getAddress1();
    }

    public String getAddress2() {
        return user.getAddress2();
    }

    public int getAddressStatus() {
        return user.getAddressStatus();
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public long getBirthday() {
        return user.getBirthday();
    }

    public String getCity() {
        return user.getCity();
    }

    @Nullable
    public ConsentSnapshot getConsentSnapshot() {
        return consentSnapshot;
    }

    public String getEmail() {
        return user.getEmail();
    }

    public String getFirstName() {
        return user.getFirstName();
    }

    public String getGender() {
        return user.getGender();
    }

    public String getLastName() {
        return user.getLastName();
    }

    public int getParent() {
        return parent;
    }

    public String getPassword() {
        return password;
    }

    public String getPostalCode() {
        return user.getPostalCode();
    }

    public String getScreenName() {
        return user.getScreenName();
    }

    public long getServerId() {
        return user.getServerId();
    }

    public String getServerUid() {
        return user.getServerUid();
    }

    public String getState() {
        return user.getState();
    }

    @NonNull
    public User getUser() {
        return user;
    }

    public String getZipCode() {
        return user.getZip();
    }

    /**
     * Goes through requiredChild, so even this read adds an active child if the user has none;
     * setHasTwins(true) stores 2 and gives true, setHasTwins(false) stores 1 and gives false.
     */
    public boolean hasTwins() {
        return requiredChild().getChildrenCount() > 1;
    }

    public RegisterUserData setAddress(@Nullable Address address) {
        // A null address is replaced by a new Address, so user is never handed null here.
        if (address == null) {
            address = new Address();
        }
        user.setAddress(address);
        return this;
    }

    public RegisterUserData setAddress1(String address1) {
        user.setAddress1(address1);
        return this;
    }

    public RegisterUserData setAddress2(String address2) {
        user.setAddress2(address2);
        return this;
    }

    public RegisterUserData setAddressStatus(int addressStatus) {
        user.setAddressStatus(addressStatus);
        return this;
    }

    public RegisterUserData setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    public RegisterUserData setBirthday(long birthday) {
        user.setBirthday(birthday);
        return this;
    }

    public RegisterUserData setCity(String city) {
        user.setCity(city);
        return this;
    }

    public RegisterUserData setConsentSnapshot(@Nullable ConsentSnapshot consentSnapshot) {
        this.consentSnapshot = consentSnapshot;
        return this;
    }

    public RegisterUserData setEmail(String email) {
        user.setEmail(email);
        return this;
    }

    public RegisterUserData setFirstName(String firstName) {
        user.setFirstName(firstName);
        return this;
    }

    public RegisterUserData setFirstTimeParent(boolean isYes) {
        // Affects only the first child, which is created first if the user has none.
        requiredChild().setFirstPregnancy(isYes);
        return this;
    }

    public RegisterUserData setGender(String gender) {
        user.setGender(gender);
        return this;
    }

    public RegisterUserData setHasTwins(boolean hasTwins) {
        requiredChild().setChildrenCount(hasTwins ? 2 : 1);
        return this;
    }

    public RegisterUserData setLastName(String lastName) {
        user.setLastName(lastName);
        return this;
    }

    public RegisterUserData setParent(int parent) {
        this.parent = parent;
        return this;
    }

    public RegisterUserData setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterUserData setPostalCode(String postalCode) {
        user.setPostalCode(postalCode);
        return this;
    }

    public RegisterUserData setReportedBirth(boolean reportedBirth) {
        requiredChild().setReportedBirth(reportedBirth);
        return this;
    }

    public RegisterUserData setScreenName(String screenName) {
        user.setScreenName(screenName);
        return this;
    }

    public RegisterUserData setServerId(long serverId) {
        user.setServerId(serverId);
        return this;
    }

    public RegisterUserData setServerUid(String serverUid) {
        user.setServerUid(serverUid);
        return this;
    }

    public RegisterUserData setState(String state) {
        user.setState(state);
        return this;
    }

    public RegisterUserData setUser(@Nullable User user) {
        // Null becomes a fresh User, keeping the field non-null for the forwarding methods.
        this.user = user != null ? user : new User();
        return this;
    }

    public RegisterUserData setZipCode(String zipCode) {
        user.setZip(zipCode);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(password);
        dest.writeString(ageGroup);
        dest.writeInt(parent);
        dest.writeParcelable(consentSnapshot, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisterUserData that = (RegisterUserData) o;
        // Compares all five fields; hashCode below hashes the same five, so equal objects hash
        // equally.
        return parent == that.parent &&
                ObjectsCompat.equals(user, that.user) &&
                ObjectsCompat.equals(ageGroup, that.ageGroup) &&
                ObjectsCompat.equals(password, that.password) &&
                ObjectsCompat.equals(consentSnapshot, that.consentSnapshot);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(user, ageGroup, password, parent, consentSnapshot);
    }

    public final void ensureChildPresent() {
        // Only an empty children array is replaced, by a one-element array holding a new active
        // Child; existing children are left as they are.
        if (user.getChildren().length == 0) {
            Child child = new Child()
                    .setActive(true);
            user.setChildren(new Child[] { child });
        }
    }

    @NonNull
    public final Child requiredChild() {
        // Runs ensureChildPresent first, so index 0 always exists and the result is never null.
        ensureChildPresent();
        return user.getChildren()[0];
    }

    @Nullable
    public final Child getChild() {
        // Unlike requiredChild, this never creates a child and returns null when the array is
        // empty.
        Child[] children = user.getChildren();
        return children.length > 0 ? children[0] : null;
    }
}
