package com.zennezo.ui.video.resolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

/**
 * Resolves the video of one feed entry at a playlist position and reports the outcome once
 * through its callback.
 */
public abstract class EntryResolver extends VideoResolver {

    public EntryResolver(@NonNull Callback callback,
                         @Nullable PregnancyFeed.Entry entry,
                         int position) {
        super(callback, entry, position);
    }

    /**
     * An error given here is reported at once for this entry; NO_ERROR starts the resolving.
     */
    @Override
    public void resolve(@Error int error) {
        if (error != NO_ERROR) {
            callback.onResolveError(position, error);
            return;
        }
        if (entry != null) {
            callback.startResolving(position, entry);
        }
        start();
    }

    /**
     * Does the work and ends with the callback's onResolved or onResolveError.
     */
    public abstract void start();
}
