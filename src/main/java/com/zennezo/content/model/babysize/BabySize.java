package com.zennezo.content.model.babysize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Size data for one week, with a list of comparison categories. Instances are mutable and hash on
 * every field, so an instance must not be changed while it is a key in a hash-based set or map.
 */
public class BabySize implements Parcelable {

    public int week;
    @Nullable
    public String weightImperial;
    @Nullable
    public String weightMetric;
    @Nullable
    public String lengthImperial;
    @Nullable
    public String lengthMetric;
    @NonNull
    public final List<Category> categories;

    /**
     * Leaves week at 0 and all measurements null. The categories list starts empty, and the list
     * object itself is never replaced afterwards.
     */
    public BabySize() {
        categories = new ArrayList<>();
    }

    public BabySize(final int week) {
        this();
        this.week = week;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field must be done in both places, or every later value is read from the wrong
     * position.
     */
    public BabySize(Parcel parcel) {
        week = parcel.readInt();
        weightImperial = parcel.readString();
        weightMetric = parcel.readString();
        lengthImperial = parcel.readString();
        lengthMetric = parcel.readString();
        categories = parcel.createTypedArrayList(Category.CREATOR);
    }

    /**
     * Add categories to the array.
     *
     * @param categories to add.
     * @return this
     */
    public BabySize addCategories(@NonNull List<Category> categories) {
        // Appends in the given order and keeps duplicates. Order matters because equals compares
        // the lists element by element.
        this.categories.addAll(categories);
        return this;
    }

    /**
     * Add a category to the array.
     *
     * @param category to add.
     * @return this
     */
    public BabySize addCategory(@NonNull Category category) {
        this.categories.add(category);
        return this;
    }

    /**
     * Remove all {@link Category} from the array.
     */
    public BabySize clearCategories() {
        categories.clear();
        return this;
    }

    /**
     * @return a list of {@link Category}.
     */
    @NonNull
    public List<Category> getCategories() {
        // Returns the live list, so changes made through it alter this object and its equals and
        // hashCode.
        return categories;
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
     * @return the week this size belongs to.
     */
    public int getWeek() {
        return week;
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
        // Must cover the same fields as equals so that equal instances hash alike.
        return ObjectsCompat.hash(week, weightImperial, weightMetric,
                lengthImperial, lengthMetric, categories);
    }

    /**
     * @see Object#equals(Object)
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BabySize that = (BabySize) o;
        if (week != that.week) return false;
        if (!ObjectsCompat.equals(weightImperial, that.weightImperial)) return false;
        if (!ObjectsCompat.equals(weightMetric, that.weightMetric)) return false;
        if (!ObjectsCompat.equals(lengthImperial, that.lengthImperial)) return false;
        if (!ObjectsCompat.equals(lengthMetric, that.lengthMetric)) return false;
        return ObjectsCompat.equals(categories, that.categories);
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
        // This write order is the format that BabySize(Parcel) reads back.
        dest.writeInt(week);
        dest.writeString(weightImperial);
        dest.writeString(weightMetric);
        dest.writeString(lengthImperial);
        dest.writeString(lengthMetric);
        // categories is never null here, so the read side always gets a list back, possibly empty.
        dest.writeTypedList(categories);
    }

    /**
     * Sets the length in imperial units.
     *
     * @param lengthImperial length in imperial units.
     * @return this
     */
    public BabySize setLengthImperial(@Nullable String lengthImperial) {
        this.lengthImperial = lengthImperial;
        return this;
    }

    /**
     * Sets the length in metric units.
     *
     * @param lengthMetric length in metric units.
     * @return this
     */
    public BabySize setLengthMetric(@Nullable String lengthMetric) {
        this.lengthMetric = lengthMetric;
        return this;
    }

    /**
     * Sets the week as described in {@link #getWeek()}.
     *
     * @param week the week.
     */
    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * Sets the weight in imperial units.
     *
     * @param weightImperial weight in imperial units.
     * @return this
     */
    public BabySize setWeightImperial(@Nullable String weightImperial) {
        this.weightImperial = weightImperial;
        return this;
    }

    /**
     * Sets the weight in metric units.
     *
     * @param weightMetric weight in metric units.
     * @return this
     */
    public BabySize setWeightMetric(@Nullable String weightMetric) {
        this.weightMetric = weightMetric;
        return this;
    }

    public static final Parcelable.Creator<BabySize> CREATOR = new Parcelable.Creator<BabySize>() {
        @Override
        public BabySize createFromParcel(Parcel source) {
            return new BabySize(source);
        }

        @Override
        public BabySize[] newArray(int size) {
            return new BabySize[size];
        }
    };

}
