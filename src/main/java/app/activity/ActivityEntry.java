package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * A generic entry (types 6, 8, 10, 12 and 13, and the base of the sleep and media entries): a
 * title and the value of its primary metric. Its parcel holds the base fields, then title and value.
 */
public class ActivityEntry extends Activity2 {
    public static final Parcelable.Creator<ActivityEntry> CREATOR = new ParcelCreator(9);

    @Nullable
    public String title;
    @Nullable
    public String value;

    public ActivityEntry(int activityType) {
        super(activityType);
    }

    public ActivityEntry(int activityType, long userLocalId, long childId) {
        super(activityType, userLocalId, childId);
    }

    public ActivityEntry(Parcel in) {
        super(in);
        title = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(value);
    }

    @NonNull
    @Override
    public ActivityEntry copy() {
        ActivityEntry copy = copyBaseTo(new ActivityEntry(activityType, userLocalId, childId));
        copy.title = title;
        copy.value = value;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other) || getClass() != other.getClass()) {
            return false;
        }
        ActivityEntry that = (ActivityEntry) other;
        return Objects.equals(title, that.title) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, value);
    }
}
