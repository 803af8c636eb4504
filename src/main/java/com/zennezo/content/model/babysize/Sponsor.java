package com.zennezo.content.model.babysize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import java.util.Objects;

/**
 * A sponsor entry. Type and name are required, and a sponsor counts as enabled unless it is
 * switched off.
 */
public class Sponsor implements Parcelable {

    @NonNull
    public String type;
    /**
     * Defaults to true, so a Sponsor built with the no-argument constructor counts as enabled.
     */
    public boolean enabled = true;
    @NonNull
    public String name;
    @Nullable
    public String attributionText;
    @Nullable
    public String logoUrl;

    /**
     * Leaves type and name null. Both must be set before writing to a parcel, because the parcel
     * constructor rejects null for either.
     */
    public Sponsor() {}

    public Sponsor(@NonNull Parcel parcel) {
        // type and name are each checked right after being read, so a null type fails before name
        // is read.
        String typeValue = parcel.readString();
        Objects.requireNonNull(typeValue);
        type = typeValue;
        String nameValue = parcel.readString();
        Objects.requireNonNull(nameValue);
        name = nameValue;
        attributionText = parcel.readString();
        logoUrl = parcel.readString();
        // enabled is read last because writeToParcel writes it last. The parcelled value replaces
        // the default of true.
        enabled = ParcelCompat.readBoolean(parcel);
    }

    /**
     * @return attribution text to display or null if the value wasn't set.
     */
    @Nullable
    public String getAttributionText() {
        return attributionText;
    }

    /**
     * @return logo image url or null if the value wasn't set.
     */
    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * @return name of the sponsor.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * @return sponsor type.
     */
    @NonNull
    public String getType() {
        return type;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type, name, attributionText, logoUrl, enabled);
    }

    /**
     * @see Object#equals(Object)
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sponsor sponsor = (Sponsor) o;
        if (!ObjectsCompat.equals(type, sponsor.type)) return false;
        if (!ObjectsCompat.equals(name, sponsor.name)) return false;
        if (!ObjectsCompat.equals(attributionText, sponsor.attributionText)) return false;
        if (!ObjectsCompat.equals(logoUrl, sponsor.logoUrl)) return false;
        return enabled == sponsor.enabled;
    }

    /**
     * @return true in case the sponsor is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * An invocation of this method of a Parcelable class instance
     * should return a bitmask indicating the set of special object types
     * marshaled by the Parcelable.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, name, attributionText, logoUrl, enabled. Sponsor(Parcel) must read
        // in this same sequence.
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(attributionText);
        dest.writeString(logoUrl);
        ParcelCompat.writeBoolean(dest, enabled);
    }

    /**
     * Sets the attribution text of the sponsor.
     *
     * @param text is attribution text.
     * @return this
     */
    public Sponsor setAttributionText(@Nullable String text) {
        attributionText = text;
        return this;
    }

    /**
     * Sets the enabled flag.
     *
     * @param value is true in case the sponsor is enabled.
     * @return this
     */
    public Sponsor setEnabled(boolean value) {
        enabled = value;
        return this;
    }

    /**
     * Sets the logo url of the sponsor.
     *
     * @param url is logo url.
     * @return this
     */
    public Sponsor setLogoUrl(@Nullable String url) {
        logoUrl = url;
        return this;
    }

    /**
     * Sets the name of the sponsor.
     *
     * @param value is sponsor name.
     * @return this
     */
    public Sponsor setName(@NonNull String value) {
        name = value;
        return this;
    }

    /**
     * Sets the sponsor type.
     *
     * @param value is sponsor type.
     * @return this
     */
    public Sponsor setType(@NonNull String value) {
        type = value;
        return this;
    }

    public static final Parcelable.Creator<Sponsor> CREATOR = new Parcelable.Creator<Sponsor>() {

        @Override
        public Sponsor createFromParcel(Parcel source) {
            return new Sponsor(source);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

}
