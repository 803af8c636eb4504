/*
 * Adds an array of media strings to the ActivityEntry fields and folds it into equality, hashing,
 * string form, copying and parcel writing. The array is compared, hashed and printed by content
 * through java.util.Arrays, not by reference. So two entries with separate arrays holding the same
 * strings in the same order are equal and hash alike.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.ParcelableCreator;

import java.util.Arrays;
import java.util.Objects;

public final class MediaActivity extends ActivityEntry {
    public String[] media;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || MediaActivity.class != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        MediaActivity that = (MediaActivity) other;
        // Arrays.equals treats two null arrays as equal and a null array against a non-null one as
        // different.
        return Arrays.equals(media, that.media);
    }

    /**
     * Shallow copy: the media array is shared, so changing an element in one entry's
     * array also changes it in the copy.
     */
    @Override
    public final MediaActivity copy() {
        // Passing activityType through keeps the copy's type the same as this entry's.
        MediaActivity copy = new MediaActivity(activityType, userLocalId, childId);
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
        copy.title = title;
        copy.value = value;
        copy.media = media;
        return copy;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes the strings in order and gives 0 for a null array, matching the
        // content-based equals above.
        return Objects.hash(super.hashCode(), Arrays.hashCode(media));
    }

    @Override
    public final String toString() {
        // Only the type and the media are printed; the inherited fields do not appear in this
        // string.
        return "MediaActivity{" +
                "mActivityType=" + activityType +
                ", mMedia=" + Arrays.toString(media) +
                '}';
    }

    public static final Parcelable.Creator<MediaActivity> CREATOR = new ParcelableCreator(10);
    public MediaActivity(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // After the ActivityEntry fields, writeStringArray writes the array length, -1 for a null
        // array, followed by each string.
        dest.writeStringArray(media);
    }

    public MediaActivity(int activityType, long userLocalId, long childId) {
        super(activityType, userLocalId, childId);
    }

    public MediaActivity(int activityType) {
        super(activityType);
    }
}
