/*
 * A mutable, parcelable postal address made of seven nullable string fields, with setters that
 * return this so calls can be chained. writeToParcel and the Parcel constructor move the fields in
 * one fixed order. equals and hashCode both compare all seven fields by value.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class Address implements Parcelable {
    public String guid;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String postalCode;

    /**
     * Leaves every field null; callers fill it through the chained setters.
     */
    public Address() {
    }

    @Nullable
    public String getAddress1() {
        return address1;
    }

    @Nullable
    public String getAddress2() {
        return address2;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    @Nullable
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getPostalCode() {
        return postalCode;
    }

    @Nullable
    public String getState() {
        return state;
    }

    @Nullable
    public String getZip() {
        return zip;
    }

    public Address setAddress1(@Nullable String address1) {
        this.address1 = address1;
        return this;
    }

    public Address setAddress2(@Nullable String address2) {
        this.address2 = address2;
        return this;
    }

    public Address setCity(@Nullable String city) {
        this.city = city;
        return this;
    }

    public Address setGuid(@Nullable String guid) {
        this.guid = guid;
        return this;
    }

    public Address setPostalCode(@Nullable String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public Address setState(@Nullable String state) {
        this.state = state;
        return this;
    }

    public Address setZip(@Nullable String zip) {
        this.zip = zip;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in Address(Parcel). A new field has to be
        // added to both at the same position, or every later field shifts.
        dest.writeString(this.guid);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zip);
        dest.writeString(this.postalCode);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public Address(Parcel in) {
        this.guid = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zip = in.readString();
        this.postalCode = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an Address, even when
        // every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        Address address = (Address) o;
        // ObjectsCompat.equals counts two nulls as equal, so two empty addresses compare equal.
        return ObjectsCompat.equals(guid, address.guid) &&
                ObjectsCompat.equals(address1, address.address1) &&
                ObjectsCompat.equals(address2, address.address2) &&
                ObjectsCompat.equals(city, address.city) &&
                ObjectsCompat.equals(state, address.state) &&
                ObjectsCompat.equals(zip, address.zip) &&
                ObjectsCompat.equals(postalCode, address.postalCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, keeping equal addresses on equal hash
        // codes.
        return ObjectsCompat.hash(guid, address1, address2, city, state, zip, postalCode);
    }
}
