/*
 * Carries a contact's first and last name, phone, email and address as nullable strings, compared
 * field by field with Objects.equals so that null matches null. writeToParcel writes the five
 * strings in declaration order, and CREATOR must read them in that same order.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class ContactInfo implements Parcelable {
    public static final Creator<ContactInfo> CREATOR = new RecapParcelCreator(23);

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String address;

    public ContactInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactInfo that = (ContactInfo) o;
        return Objects.equals(firstName, that.firstName) &&
                Objects.equals(lastName, that.lastName) &&
                Objects.equals(phone, that.phone) &&
                Objects.equals(email, that.email) &&
                Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstName, lastName, phone, email, address);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null; Parcel.writeString records null so that it reads back
        // as null.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.address);
    }
}
