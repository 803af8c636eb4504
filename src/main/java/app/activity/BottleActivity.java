package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * A bottle feed (type 2): what the bottle held (1 breast milk, 2 formula, 3 cow's, 4 goat's, 5 soy
 * milk, 6 other; 0 unset), how the volume was entered and the volume in millilitres. The creator
 * reads them after the base fields.
 */
public final class BottleActivity extends Activity2 {
    public static final Parcelable.Creator<BottleActivity> CREATOR = new ParcelCreator(7);

    public int bottleType;
    public int entryMethod;
    public double volume;

    public BottleActivity(int activityType) {
        super(activityType);
    }

    public BottleActivity(long userLocalId, long childId) {
        super(2, userLocalId, childId);
    }

    public BottleActivity(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(bottleType);
        dest.writeInt(entryMethod);
        dest.writeDouble(volume);
    }

    @NonNull
    @Override
    public BottleActivity copy() {
        BottleActivity copy = copyBaseTo(new BottleActivity(userLocalId, childId));
        copy.bottleType = bottleType;
        copy.entryMethod = entryMethod;
        copy.volume = volume;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other) || getClass() != other.getClass()) {
            return false;
        }
        BottleActivity that = (BottleActivity) other;
        return bottleType == that.bottleType && entryMethod == that.entryMethod
                && Double.compare(volume, that.volume) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), bottleType, entryMethod, volume);
    }
}
