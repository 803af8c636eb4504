/*
 * Holds the answers gathered while registering a user as public fields: names, contact and address
 * details, insurer, due-date and last-period times, child count, creation time and subscription
 * choice. It carries them between Android components as a Parcelable. writeToParcel and the
 * private parcel constructor walk the fields in one fixed order, and CREATOR relies on that order
 * to rebuild an instance. equals and hashCode cover the same thirteen fields, which keeps equal
 * instances hashing alike.
 */
package com.zennezo.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.model.Insurer;

public class RegisterUserData implements Parcelable {
    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays of them.
     * It delegates to the private parcel constructor.
     */
    public static final Creator<RegisterUserData> CREATOR = new Creator() {
        @Override
        public final RegisterUserData createFromParcel(Parcel parcel) {
            return new RegisterUserData(parcel);
        }

        @Override
        public final RegisterUserData[] newArray(int size) {
            return new RegisterUserData[size];
        }
    };
    public int childCount;
    public long createdAt;
    public String email;
    public String firstName;
    /**
     * Starts at Long.MIN_VALUE rather than 0, so an instance whose due date is never set carries
     * that value through parcelling, equals and hashCode. The same holds for lastPeriodMillis.
     */
    public long dueDateMillis = -9223372036854775808L;
    public String lastName;
    public long lastPeriodMillis = -9223372036854775808L;
    public String phone;
    public String state;
    public String city;
    public String zipCode;
    public Insurer insurer;
    /**
     * Defaults to true for a freshly constructed instance; the parcel constructor overwrites it
     * with the stored byte.
     */
    public boolean subscribed = true;

    public RegisterUserData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel has no field names, so
     * adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong bytes. The this() call runs the field initializers first, but every field is then
     * overwritten from the parcel.
     */
    private RegisterUserData(Parcel parcel) {
        this();
        this.email = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        // Uses Insurer's class loader so the nested Parcelable class can be resolved. A null
        // insurer written by writeParcelable comes back as null.
        this.insurer = parcel.readParcelable(Insurer.class.getClassLoader());
        this.zipCode = parcel.readString();
        this.city = parcel.readString();
        this.state = parcel.readString();
        this.phone = parcel.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.subscribed = parcel.readByte() != 0;
        this.dueDateMillis = parcel.readLong();
        this.lastPeriodMillis = parcel.readLong();
        this.createdAt = parcel.readLong();
        this.childCount = parcel.readInt();
    }

    public static boolean isEnabled() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.email);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        // Flags 0 asks for no special write options. The insurer is written as a nested
        // Parcelable, or as a null marker when absent.
        parcel.writeParcelable(this.insurer, 0);
        parcel.writeString(this.zipCode);
        parcel.writeString(this.city);
        parcel.writeString(this.state);
        parcel.writeString(this.phone);
        parcel.writeByte(this.subscribed ? (byte) 1 : 0);
        parcel.writeLong(this.dueDateMillis);
        parcel.writeLong(this.lastPeriodMillis);
        parcel.writeLong(this.createdAt);
        parcel.writeInt(this.childCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            RegisterUserData data = (RegisterUserData) o;
            // Primitive fields compare by value and the string and insurer fields by equals, with
            // two nulls counting as equal. The first differing field returns false.
            if (this.createdAt != data.createdAt) {
                return false;
            } else if (this.firstName != null ? !this.firstName.equals(data.firstName) : data.firstName != null) {
                return false;
            } else if (this.zipCode != null ? !this.zipCode.equals(data.zipCode) : data.zipCode != null) {
                return false;
            } else if (this.city != null ? !this.city.equals(data.city) : data.city != null) {
                return false;
            } else if (this.state != null ? !this.state.equals(data.state) : data.state != null) {
                return false;
            } else if (this.lastPeriodMillis != data.lastPeriodMillis) {
                return false;
            } else if (this.dueDateMillis != data.dueDateMillis) {
                return false;
            } else if (this.subscribed != data.subscribed) {
                return false;
            } else if (this.email != null ? !this.email.equals(data.email) : data.email != null) {
                return false;
            } else if (this.phone != null ? !this.phone.equals(data.phone) : data.phone != null) {
                return false;
            } else if (this.lastName != null ? !this.lastName.equals(data.lastName) : data.lastName != null) {
                return false;
            } else if (this.insurer != null ? !this.insurer.equals(data.insurer) : data.insurer != null) {
                return false;
            } else {
                return this.childCount == data.childCount;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals checks, multiplying by 31 before adding each next
        // field's hash; null strings and a null insurer count as 0.
        int result = this.email != null ? this.email.hashCode() : 0;
        result = 31 * result + (this.subscribed ? 1 : 0);
        // Folds the 64-bit value into an int by XORing its high half onto its low half. For the
        // Long.MIN_VALUE default, 0x8000000000000000 ^ 0x80000000 truncates to 0x80000000, which
        // is Integer.MIN_VALUE.
        result = 31 * result + (int) (this.dueDateMillis ^ this.dueDateMillis >>> 32);
        result = 31 * result + (this.firstName != null ? this.firstName.hashCode() : 0);
        result = 31 * result + (this.lastName != null ? this.lastName.hashCode() : 0);
        result = 31 * result + (this.insurer != null ? this.insurer.hashCode() : 0);
        result = 31 * result + (this.zipCode != null ? this.zipCode.hashCode() : 0);
        result = 31 * result + (this.city != null ? this.city.hashCode() : 0);
        result = 31 * result + (this.state != null ? this.state.hashCode() : 0);
        result = 31 * result + (this.phone != null ? this.phone.hashCode() : 0);
        result = 31 * result + (int) (this.lastPeriodMillis ^ this.lastPeriodMillis >>> 32);
        result = 31 * result + (int) (this.createdAt ^ this.createdAt >>> 32);
        return 31 * result + this.childCount;
    }
}
