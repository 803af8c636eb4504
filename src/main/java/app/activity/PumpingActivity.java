/*
 * Stores a pumping record as Activity2 fields plus a last side, an input method per side and a
 * volume per side. equals, hashCode, toString and writeToParcel defer to Activity2 first. They
 * then handle the five fields in one fixed order: lastSide, leftInputMethod, rightInputMethod,
 * leftVolume, rightVolume. copy builds a fresh entry through the user and child constructor and
 * assigns every field by hand, so a new field has to be added to copy, equals, hashCode and
 * writeToParcel alike.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * Pumping session with a separate volume and input method per side; the user and child
 * constructor fixes the type to 3.
 */
public final class PumpingActivity extends Activity2 {
    public int lastSide;
    public int leftInputMethod;
    public int rightInputMethod;

    public double leftVolume;
    public double rightVolume;

    public PumpingActivity(long userLocalId, long childId) {
        super(3, userLocalId, childId);
        lastSide = 0;
        leftInputMethod = rightInputMethod = 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || PumpingActivity.class != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        PumpingActivity that = (PumpingActivity) other;

        // The cheap int comparisons run before the double comparisons, and the first mismatch
        // returns at once.
        if (lastSide != that.lastSide) {
            return false;
        }
        if (leftInputMethod != that.leftInputMethod) {
            return false;
        }
        if (rightInputMethod != that.rightInputMethod) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching how
        // Objects.hash boxes the doubles in hashCode.
        if (Double.compare(that.leftVolume, leftVolume) != 0) {
            return false;
        }
        return Double.compare(that.rightVolume, rightVolume) == 0;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), lastSide, leftInputMethod, rightInputMethod, leftVolume, rightVolume);
    }

    @Override
    public final String toString() {
        return "PumpingActivity{" +
                "super=" + super.toString() +
                "mLastSide=" + lastSide +
                ", mLeftSideInputMethod=" + leftInputMethod +
                ", mRightSideInputMethod=" + rightInputMethod +
                ", mLeftSideVolume=" + leftVolume +
                ", mRightSideVolume=" + rightVolume +
                '}';
    }

    @Override
    public final Activity2 copy() {
        // This constructor sets type 3 and resets the side and input fields to 0 before they are
        // overwritten below.
        PumpingActivity copy = new PumpingActivity(userLocalId, childId);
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

        copy.lastSide = lastSide;
        copy.leftInputMethod = leftInputMethod;
        copy.rightInputMethod = rightInputMethod;
        copy.leftVolume = leftVolume;
        copy.rightVolume = rightVolume;

        return copy;
    }

    public static final Parcelable.Creator<PumpingActivity> CREATOR = new ParcelCreator(11);
    public PumpingActivity(Parcel parcel) {
        super(parcel);
    }

    public PumpingActivity(int activityType) {
        super(activityType);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The five fields follow the Activity2 fields in the same order that equals and hashCode
        // use. Anything reading them back has to take the three ints before the two doubles in
        // this order.
        dest.writeInt(lastSide);
        dest.writeInt(leftInputMethod);
        dest.writeInt(rightInputMethod);
        dest.writeDouble(leftVolume);
        dest.writeDouble(rightVolume);
    }
}
