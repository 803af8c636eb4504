package com.zennezo.ui.video.resolver;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;

/**
 * A video entry needs no resolving: it is reported as it is.
 */
public final class VideoEntryResolver extends EntryResolver {

    public VideoEntryResolver(@NonNull Callback callback,
                              @NonNull PregnancyFeed.VideoEntry entry,
                              int position) {
        super(callback, entry, position);
    }

    @Override
    public void start() {
        callback.onResolved(position, entry);
    }
}
