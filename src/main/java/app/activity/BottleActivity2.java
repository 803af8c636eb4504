/*
 * Holds one weight value on top of the Activity2 fields and folds it into equality, hashing,
 * string form, copying and parcel writing. equals, hashCode, toString and writeToParcel defer to
 * Activity2 first and then add weight. copy instead rebuilds the entry field by field.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * Activity entry carrying a bottle weight; the user and child constructor fixes the activity type
 * to 14.
 */
public final class BottleActivity2 extends Activity2 {
    public double weight;

    public BottleActivity2(long userLocalId, long childId) {
        super(14, userLocalId, childId);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || BottleActivity2.class != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }
        BottleActivity2 that = (BottleActivity2) other;

        // Double.compare is used instead of ==, so two NaN weights count as equal and 0.0 differs
        // from -0.0. This keeps equals in line with hashCode, where Objects.hash boxes the double.
        return Double.compare(that.weight, weight) == 0;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), weight);
    }

    @Override
    public final String toString() {
        return "BottleActivity{" +
                "super=" + super.toString() +
                ", mWeight=" + weight +
                "}";
    }

    @Override
    public final Activity2 copy() {
        // Starting from the user and child constructor sets type 14. Every other field, weight
        // included, is then assigned from this entry.
        BottleActivity2 copy = new BottleActivity2(userLocalId, childId);
        copy.id = id;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.childId = childId;
        copy.serverId = serverId;
        copy.notes = notes;
        copy.createdAt = createdAt;
        copy.updatedAt = updatedAt;
        copy.syncStatus = syncStatus;
        copy.deleted = deleted;
        copy.weight = weight;
        return copy;
    }

    public static final Parcelable.Creator<BottleActivity2> CREATOR = new ParcelCreator(10);
    public BottleActivity2(Parcel source) {
        super(source);
    }

    public BottleActivity2(int activityType) {
        super(activityType);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The weight comes after all the base fields, so its position in the parcel depends on how
        // much the Activity2 writer puts first.
        dest.writeDouble(weight);
    }
}
