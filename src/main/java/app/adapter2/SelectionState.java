/*
 * Parcelable holder of selection state: four keyed registries for booleans, strings, longs and
 * objects, plus a Bundle of extras. writeToParcel writes them in that order, so whatever reads the
 * parcel must read them back in the same order.
 */
package app.adapter2;

import app.collections.ActivityRegistry;
import com.zennezo.ui.ParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SelectionState implements Parcelable {

    public static final Creator<SelectionState> CREATOR = new ParcelableCreator(21);

    public final ActivityRegistry<Boolean> booleans = new ActivityRegistry<>(null);
    public final ActivityRegistry<String> strings = new ActivityRegistry<>(null);
    public final ActivityRegistry<Long> longs = new ActivityRegistry<>(null);
    public final ActivityRegistry<Object> objects = new ActivityRegistry<>(null);
    public Bundle extras = new Bundle();

    public SelectionState() {
    }

    public void clear() {
        booleans.clear();
        strings.clear();
        longs.clear();
        objects.clear();
        // The Bundle is replaced rather than emptied, so anyone still holding the old one keeps
        // its contents.
        extras = new Bundle();
    }

    public boolean getFlag(int key) {
        // A flag that was never set reads as false.
        return booleans.get(key, Boolean.FALSE);
    }

    public void setFlag(int key, boolean value) {
        booleans.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeBooleanSparseArray(dest, booleans);
        ParcelWebUriUtils.writeBooleanSparseArray(dest, strings);
        ParcelWebUriUtils.writeBooleanSparseArray(dest, longs);
        ParcelWebUriUtils.writeBooleanSparseArray(dest, objects);
        dest.writeBundle(extras);
    }

}
