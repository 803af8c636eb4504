/*
 * A diaper-change entry in the tracker. It holds the base Activity2 fields plus three int codes.
 * It writes the base fields to a parcel first, copies field by field through copyBaseTo and
 * compares by value. A new field has to be added to writeToParcel, copy, equals and hashCode
 * together, or copies, parcels and equality drift apart.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * A diaper change (type 4): what it held (1 pee, 2 poop, 3 both, 4 dry; 0 unset), and the poop's
 * colour and consistency codes (0 unset). The creator reads them after the base fields.
 */
public final class BreastFeedingEvent extends Activity2 {
    public static final Parcelable.Creator<BreastFeedingEvent> CREATOR = new ParcelCreator(8);

    public int diaperType;
    public int color;
    public int consistency;

    public BreastFeedingEvent(int activityType) {
        super(activityType);
    }

    public BreastFeedingEvent(long userLocalId, long childId) {
        // copy() builds through this constructor, so every copy gets activityType 4.
        super(4, userLocalId, childId);
    }

    public BreastFeedingEvent(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These three ints follow the base fields in this exact order, which is the order the
        // creator reads them back.
        dest.writeInt(diaperType);
        dest.writeInt(color);
        dest.writeInt(consistency);
    }

    @NonNull
    @Override
    public BreastFeedingEvent copy() {
        BreastFeedingEvent copy = copyBaseTo(new BreastFeedingEvent(userLocalId, childId));
        copy.diaperType = diaperType;
        copy.color = color;
        copy.consistency = consistency;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // The getClass check stops this entry from equalling another Activity2 subclass that
        // happens to share the base fields.
        if (!super.equals(other) || getClass() != other.getClass()) {
            return false;
        }
        BreastFeedingEvent that = (BreastFeedingEvent) other;
        return diaperType == that.diaperType && color == that.color && consistency == that.consistency;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), diaperType, color, consistency);
    }
}
