/*
 * Parcelable state for a fixed-size array of AdState entries, plus a selected index, a ratio, a
 * count and a flag. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package app.player2;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.feeding.TypedParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

public final class ItemArrayState implements Parcelable {
    public final AdState[] items;

    public double ratio;
    public int selectedIndex;

    public boolean flag;
    public int count;

    public ItemArrayState(int size) {
        // Double.MIN_VALUE is the smallest positive double, not a negative value.
        ratio = Double.MIN_VALUE;
        selectedIndex = -1;
        flag = true;
        items = new AdState[size];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new AdState();
        }
    }

    public ItemArrayState(Parcel in) {
        selectedIndex = in.readInt();
        ratio = in.readDouble();
        count = in.readInt();
        // writeBoolean stores the flag as an int, which is why it is read back with readInt.
        flag = in.readInt() != 0;
        Parcelable[] arr = ParcelWebUriUtils.readParcelableArray(in, AdState.class.getClassLoader(), AdState.class);
        items = new AdState[arr.length];
        for (int i = 0; i < arr.length; ++i) {
            items[i] = (AdState) arr[i];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeDouble(ratio);
        dest.writeInt(count);
        dest.writeBoolean(flag);
        ParcelWebUriUtils.writeNullableParcelableArray(dest, items, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemArrayState> CREATOR = new TypedParcelableCreator(17);
}
