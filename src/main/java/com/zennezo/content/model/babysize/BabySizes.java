package com.zennezo.content.model.babysize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import java.util.List;

/**
 * The full list of week sizes, together with the sponsors.
 */
public class BabySizes implements Parcelable {

    @NonNull
    public final List<BabySize> babySizes;
    @NonNull
    public final List<Sponsor> sponsors;

    /**
     * Keeps the given lists themselves, not copies, so later changes by the caller show up here.
     * Neither list may be null.
     */
    public BabySizes(@NonNull List<BabySize> babySizes,
                     @NonNull List<Sponsor> sponsors) {
        this.babySizes = babySizes;
        this.sponsors = sponsors;
    }

    /**
     * @return a list of {@link BabySize}.
     */
    @NonNull
    public List<BabySize> getBabySizes() {
        return babySizes;
    }

    /**
     * @return a list of {@link Sponsor}.
     */
    @NonNull
    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(babySizes, sponsors);
    }

    /**
     * @see Object#equals(Object)
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BabySizes that = (BabySizes) o;

        // Both fields are non-null, so equals is called on them directly. List equality also
        // depends on element order.
        if (!babySizes.equals(that.babySizes)) return false;
        return sponsors.equals(that.sponsors);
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
        // babySizes is written before sponsors, and the parcel constructor must read them in the
        // same order.
        dest.writeTypedList(babySizes);
        dest.writeTypedList(sponsors);
    }

    public BabySizes(@NonNull Parcel parcel) {
        babySizes = parcel.createTypedArrayList(BabySize.CREATOR);
        sponsors = parcel.createTypedArrayList(Sponsor.CREATOR);
    }

    public static final Parcelable.Creator<BabySizes> CREATOR = new Parcelable.Creator<BabySizes>() {

        @Override
        public BabySizes createFromParcel(Parcel source) {
            return new BabySizes(source);
        }

        @Override
        public BabySizes[] newArray(int size) {
            return new BabySizes[size];
        }
    };

}
