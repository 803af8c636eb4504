package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.Objects;

/**
 * Mailing address collected for offers and lead-gen sign-ups. Every field may be null.
 */
public final class Address implements Parcelable {
    public static final Creator<Address> CREATOR = new TypedParcelCreator(11);

    public String id;
    public String line1;
    public String line2;
    public String city;
    public String state;
    public String zip;
    /** Postal code outside the US; it is not written to a Parcel, as the creator reads no such value. */
    public String postalCode;
    public String country;
    public String phone;

    public Address() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Address that = (Address) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(line1, that.line1) &&
                Objects.equals(line2, that.line2) &&
                Objects.equals(city, that.city) &&
                Objects.equals(state, that.state) &&
                Objects.equals(zip, that.zip) &&
                Objects.equals(postalCode, that.postalCode) &&
                Objects.equals(country, that.country) &&
                Objects.equals(phone, that.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, line1, line2, city, state, zip, postalCode, country, phone);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order TypedParcelCreator reads them in.
        dest.writeString(this.line1);
        dest.writeString(this.line2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zip);
        dest.writeString(this.country);
        dest.writeString(this.phone);
    }
}
