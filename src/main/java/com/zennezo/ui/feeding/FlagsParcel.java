/*
 * Keeps boolean flags keyed by int and carries them through a Parcel: getFlag reads one flag with
 * a fallback, and writeToParcel writes the whole map as a boolean sparse array.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.collections.ActivityRegistry;

import com.zennezo.utils.ParcelWebUriUtils;

public final class FlagsParcel implements Parcelable {

    public final ActivityRegistry flags = new ActivityRegistry(null);

    public final boolean getFlag(int key, boolean defaultValue) {
        Boolean boxedDefault = defaultValue;
        return (Boolean) flags.get(key, boxedDefault);
    }

    public static final Creator<FlagsParcel> CREATOR = new ParcelCreator(3);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // The int parameter shadows the field, so this.flags is needed to name the map.
        ParcelWebUriUtils.writeBooleanSparseArray(dest, this.flags);
    }
}
