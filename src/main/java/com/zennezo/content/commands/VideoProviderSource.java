package com.zennezo.content.commands;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Providers hold no fields. Each subclass's CREATOR rebuilds an instance from its class alone.
 */
@SuppressWarnings("unused")
public abstract class VideoProviderSource
        implements Parcelable {

    public abstract String getProviderName();
    public abstract boolean isUpdatable();
    public abstract int getProviderId();
    public abstract Map loadIdsFrom(Context context, VideoProviderSource targetSource);

    // Id mapping used when migrating from the Brightcove provider.
    public Map loadVideoIds(Context context) {
        // Providers that do not override this cannot serve as this kind of migration target.
        throw new UnsupportedOperationException();
    }

    // Id mapping used when migrating from the IGN provider.
    public Map loadFallbackIds(Context context) {
        // Same as above, for migrations whose mapping comes from this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {}
}
