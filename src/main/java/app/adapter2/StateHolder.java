/*
 * Carries a Boolean registry across a Parcel, written as a boolean sparse array by
 * ParcelWebUriUtils; instances are rebuilt through the shared CREATOR.
 */
package app.adapter2;

import android.os.Parcel;
import android.os.Parcelable;

import app.collections.ActivityRegistry;
import com.zennezo.ui.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

public final class StateHolder implements Parcelable {
    @SuppressWarnings("ConstantConditions")
    public final ActivityRegistry<Boolean> state = new ActivityRegistry<>(null);

    public static final Parcelable.Creator<StateHolder> CREATOR =
            new ParcelCreator(22);

    @Override
    public final int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        ParcelWebUriUtils.writeBooleanSparseArray(parcel, this.state);
    }
}
