package com.zennezo.ui.video.resolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

/**
 * An entry that is neither a video nor a web article (or no entry at all) has no video to play:
 * it is reported as unsupported.
 */
public final class GenericResolver extends EntryResolver {

    public GenericResolver(@NonNull Callback callback,
                           @Nullable PregnancyFeed.Entry entry,
                           int position) {
        super(callback, entry, position);
    }

    @Override
    public void start() {
        callback.onResolveError(position, ERROR_UNSUPPORTED);
    }
}
