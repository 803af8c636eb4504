/*
 * Describes the "brightcove" provider (id 3) as an updatable migration source that takes its id
 * mapping from the target provider.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.b_2;

import java.util.Map;

public final class BrightcoveVideoProvider
        extends VideoProviderSource {

    public static final Parcelable.Creator<BrightcoveVideoProvider> CREATOR =
            new b_2(16);

    public BrightcoveVideoProvider() {}

    @Override
    public final int getProviderId() {
        return 3;
    }

    @Override
    public final Map loadIdsFrom(Context context, VideoProviderSource targetSource) {
        // The target supplies the mapping; a target without a loadVideoIds override throws
        // UnsupportedOperationException from the base class.
        return targetSource.loadVideoIds(context);
    }

    @Override
    public final String getProviderName() {
        return "brightcove";
    }

    @Override
    public final boolean isUpdatable() {
        return true;
    }
}
