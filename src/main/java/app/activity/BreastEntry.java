package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.ParcelableCreator;

import java.util.Objects;

/**
 * A breastfeeding session (type 1): the time on each side in milliseconds, the first and last side
 * (0 unset, 1 left, 2 right), how often the sides were switched, and how the times were entered
 * (metrics 128 to 133). The creator reads the own fields after the base fields, in writeToParcel's order.
 */
public final class BreastEntry extends Activity2 {
    public static final Parcelable.Creator<BreastEntry> CREATOR = new ParcelableCreator(7);

    public long leftDuration;
    public long rightDuration;
    public int startSide;
    public int endSide;
    public int sideSwitches;
    public int entryMethod;

    public BreastEntry(int activityType) {
        super(activityType);
    }

    public BreastEntry(long userLocalId, long childId) {
        super(1, userLocalId, childId);
    }

    public BreastEntry(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(leftDuration);
        dest.writeLong(rightDuration);
        dest.writeInt(startSide);
        dest.writeInt(endSide);
        dest.writeInt(sideSwitches);
        dest.writeInt(entryMethod);
    }

    /** Both sides together, in milliseconds. */
    public long getTotalDuration() {
        return leftDuration + rightDuration;
    }

    @NonNull
    @Override
    public BreastEntry copy() {
        BreastEntry copy = copyBaseTo(new BreastEntry(userLocalId, childId));
        copy.leftDuration = leftDuration;
        copy.rightDuration = rightDuration;
        copy.startSide = startSide;
        copy.endSide = endSide;
        copy.sideSwitches = sideSwitches;
        copy.entryMethod = entryMethod;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other) || getClass() != other.getClass()) {
            return false;
        }
        BreastEntry that = (BreastEntry) other;
        return leftDuration == that.leftDuration && rightDuration == that.rightDuration
                && startSide == that.startSide && endSide == that.endSide
                && sideSwitches == that.sideSwitches && entryMethod == that.entryMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), leftDuration, rightDuration, startSide, endSide, sideSwitches,
                entryMethod);
    }
}
