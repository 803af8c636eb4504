package com.zennezo.ui.video.resolver;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Loads the provider's video that a web article embeds, in a loader keyed by the entry's
 * position, and reports it in the article's place.
 */
public final class ProviderVideoResolver extends EntryResolver
        implements LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> {

    @NonNull
    public final String provider;
    @NonNull
    public final String videoId;

    public ProviderVideoResolver(@NonNull Callback callback,
                                 @NonNull PregnancyFeed.Entry entry,
                                 @NonNull String provider,
                                 @NonNull String videoId,
                                 int position) {
        super(callback, entry, position);
        this.provider = provider;
        this.videoId = videoId;
    }

    /**
     * Restarted, not initialised, so that a retry loads again instead of getting the last result.
     */
    @Override
    public void start() {
        callback.getLoaderManager().restartLoader(position, null, this);
    }

    @NonNull
    @Override
    public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, @Nullable Bundle args) {
        // The article's link is the video's share link; tracking follows the article.
        return new VideoLoader(callback.requireContext(), provider, videoId,
                entry.getLink(), entry.isTrackingAllowed());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                               LoaderResponse<PregnancyFeed.VideoEntry> response) {
        PregnancyFeed.VideoEntry video = response.getData();
        if (video != null) {
            callback.onResolved(position, video);
        } else {
            callback.onResolveError(position, classifyError(response.getResponseCode()));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {
    }
}
