package com.zennezo.content.model.babysize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import java.util.Objects;

/**
 * One comparison entry within a BabySize, with its own text, icon, measurements, sponsored flag
 * and sort order. Every field takes part in equals and hashCode.
 */
public class Category implements Parcelable {

    @NonNull
    public String type;
    @Nullable
    public String name;
    @Nullable
    public String prefixText;
    @Nullable
    public String registrationPrefixText;
    @Nullable
    public String objectName;
    @Nullable
    public String iconUrl;

    @Nullable
    public String weightImperial;
    @Nullable
    public String weightMetric;
    @Nullable
    public String lengthImperial;
    @Nullable
    public String lengthMetric;

    public boolean sponsored;
    public int order;

    /**
     * Leaves type null even though it is declared non-null. Call setType before writing the object
     * to a parcel, because the parcel constructor rejects a null type.
     */
    public Category() {}

    public Category(@NonNull Parcel parcel) {
        // The type is read first and checked at once. A parcel carrying a null type therefore
        // fails here with a NullPointerException, instead of producing a Category that breaks its
        // non-null contract.
        String typeValue = parcel.readString();
        Objects.requireNonNull(typeValue);
        type = typeValue;
        name = parcel.readString();
        prefixText = parcel.readString();
        registrationPrefixText = parcel.readString();
        objectName = parcel.readString();
        iconUrl = parcel.readString();
        weightImperial = parcel.readString();
        weightMetric = parcel.readString();
        lengthImperial = parcel.readString();
        lengthMetric = parcel.readString();
        // ParcelCompat stores the boolean as an int. The boolean and order are the last two values
        // and must stay after the ten strings.
        sponsored = ParcelCompat.readBoolean(parcel);
        order = parcel.readInt();
    }

    /**
     * @return icon image url or null if the value wasn't set.
     */
    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return length in imperial units or null if the value wasn't set.
     */
    @Nullable
    public String getLengthImperial() {
        return lengthImperial;
    }

    /**
     * @return length in metric units or null if the value wasn't set.
     */
    @Nullable
    public String getLengthMetric() {
        return lengthMetric;
    }

    /**
     * @return category name or null if the value wasn't set.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * @return name of the object or null if the value wasn't set.
     */
    @Nullable
    public String getObjectName() {
        return objectName;
    }

    /**
     * @return sort order.
     */
    public int getOrder() {
        // This is a plain int compared by value. Nothing here makes it unique, so two categories
        // may share the same order.
        return order;
    }

    /**
     * @return the prefix text or null if the value wasn't set.
     */
    @Nullable
    public String getPrefixText() {
        return prefixText;
    }

    /**
     * @return the registration prefix text or null if the value wasn't set.
     */
    @Nullable
    public String getRegistrationPrefixText() {
        return registrationPrefixText;
    }

    /**
     * @return category type.
     */
    @NonNull
    public String getType() {
        return type;
    }

    /**
     * @return weight in imperial units or null if the value wasn't set.
     */
    @Nullable
    public String getWeightImperial() {
        return weightImperial;
    }

    /**
     * @return weight in metric units or null if the value wasn't set.
     */
    @Nullable
    public String getWeightMetric() {
        return weightMetric;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Keep this in step with equals: the same twelve fields, so that equal categories hash
        // alike.
        return ObjectsCompat.hash(type, name, prefixText, registrationPrefixText,
                objectName, iconUrl, weightImperial, weightMetric, lengthImperial,
                lengthMetric, sponsored, order);
    }

    /**
     * @return true in case the category is sponsored.
     */
    public boolean isSponsored() {
        return sponsored;
    }

    /**
     * @see Object#equals(Object)
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        // type is compared null-safely because the no-argument constructor leaves it null.
        if (!ObjectsCompat.equals(type, category.type)) return false;
        if (!ObjectsCompat.equals(name, category.name)) return false;
        if (!ObjectsCompat.equals(prefixText, category.prefixText)) return false;
        if (!ObjectsCompat.equals(registrationPrefixText, category.registrationPrefixText)) return false;
        if (!ObjectsCompat.equals(objectName, category.objectName)) return false;
        if (!ObjectsCompat.equals(iconUrl, category.iconUrl)) return false;
        if (!ObjectsCompat.equals(weightImperial, category.weightImperial)) return false;
        if (!ObjectsCompat.equals(weightMetric, category.weightMetric)) return false;
        if (!ObjectsCompat.equals(lengthImperial, category.lengthImperial)) return false;
        if (!ObjectsCompat.equals(lengthMetric, category.lengthMetric)) return false;
        if (sponsored != category.sponsored) return false;
        return order == category.order;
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
        // Write order is type, then nine nullable strings, then sponsored and order.
        // Category(Parcel) reads in exactly this sequence.
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(prefixText);
        dest.writeString(registrationPrefixText);
        dest.writeString(objectName);
        dest.writeString(iconUrl);
        dest.writeString(weightImperial);
        dest.writeString(weightMetric);
        dest.writeString(lengthImperial);
        dest.writeString(lengthMetric);
        ParcelCompat.writeBoolean(dest, sponsored);
        dest.writeInt(order);
    }

    /**
     * Sets the icon url of the object.
     *
     * @param value is icon url.
     */
    public Category setIconUrl(@Nullable String value) {
        iconUrl = value;
        return this;
    }

    /**
     * Sets the length in imperial units.
     *
     * @param value is length in imperial units.
     * @return this
     */
    public Category setLengthImperial(@Nullable String value) {
        this.lengthImperial = value;
        return this;
    }

    /**
     * Sets the length in metric units.
     *
     * @param value is length in metric units.
     * @return this
     */
    public Category setLengthMetric(@Nullable String value) {
        this.lengthMetric = value;
        return this;
    }

    /**
     * Sets the category name.
     *
     * @param value is category name.
     */
    public Category setName(@Nullable String value) {
        name = value;
        return this;
    }

    /**
     * Sets the object name.
     *
     * @param value is the object name.
     */
    public Category setObjectName(@Nullable String value) {
        objectName = value;
        return this;
    }

    /**
     * Sets the sort order.
     *
     * @param value is sort order.
     */
    public Category setOrder(int value) {
        order = value;
        return this;
    }

    /**
     * Sets the prefix text.
     *
     * @param value is the prefix text.
     */
    public Category setPrefixText(@Nullable String value) {
        prefixText = value;
        return this;
    }

    /**
     * Sets the registration prefix text.
     *
     * @param value is the prefix text.
     */
    public Category setRegistrationPrefixText(@Nullable String value) {
        registrationPrefixText = value;
        return this;
    }

    /**
     * Represent the flag to indicate that the category is sponsored.
     *
     * @param value is true that the category is sponsored.
     */
    public Category setSponsored(boolean value) {
        sponsored = value;
        return this;
    }

    /**
     * Sets the category type.
     *
     * @param value is the category type.
     */
    public Category setType(@NonNull String value) {
        type = value;
        return this;
    }

    /**
     * Sets the weight in imperial units.
     *
     * @param value is weight in imperial units.
     * @return this
     */
    public Category setWeightImperial(@Nullable String value) {
        this.weightImperial = value;
        return this;
    }

    /**
     * Sets the weight in metric units.
     *
     * @param value is weight in metric units.
     * @return this
     */
    public Category setWeightMetric(@Nullable String value) {
        this.weightMetric = value;
        return this;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
