package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.ParcelableCreator;

import java.util.Objects;

/**
 * An entry with a length (sleep, type 5, and type 7): duration in milliseconds, 0 for a new entry (the
 * sleep and tummy-time screens start a new entry at zero length). The creator reads the duration after
 * the ActivityEntry fields.
 */
public final class DurationActivity extends ActivityEntry {
    public static final Parcelable.Creator<DurationActivity> CREATOR = new ParcelableCreator(8);

    public long duration;

    public DurationActivity(int activityType) {
        super(activityType);
    }

    public DurationActivity(int activityType, long userLocalId, long childId) {
        super(activityType, userLocalId, childId);
    }

    public DurationActivity(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    @NonNull
    @Override
    public DurationActivity copy() {
        DurationActivity copy = copyBaseTo(new DurationActivity(activityType, userLocalId, childId));
        copy.title = title;
        copy.value = value;
        copy.duration = duration;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && duration == ((DurationActivity) other).duration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), duration);
    }
}
