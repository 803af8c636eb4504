/*
 * Resolves a web article entry to a playable video. start restarts a loader whose id is the
 * entry's position. onCreateLoader builds an ArticleVideoLoader from the article link and the
 * entry's tracking flag. In the background it runs two requests: one reads the article's playlist
 * provider and id, then the provider's playlist command loads the videos. onLoadFinished reports
 * the first video through onResolved, or passes the response code through classifyError to
 * onResolveError.
 */
package com.zennezo.ui.video.resolver;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetPlaylistIdCommand;
import com.zennezo.net.commands.videos.VideoCommandFactory;
import com.zennezo.utils.LoaderResponse;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * A web article without an embedded video plays the first video of its hero playlist: the
 * article is read for the playlist's provider and id, then the playlist is loaded, in a loader
 * keyed by the entry's position.
 */
public final class WebArticleResolver extends EntryResolver
        implements LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> {

    public WebArticleResolver(@NonNull Callback callback,
                              @NonNull PregnancyFeed.Entry entry,
                              int position) {
        super(callback, entry, position);
    }

    @Override
    public void start() {
        // Because the loader id is the position, resolvers for different positions load side by
        // side. Restarting drops any earlier load under the same id.
        callback.getLoaderManager().restartLoader(position, null, this);
    }

    @NonNull
    @Override
    public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, @Nullable Bundle args) {
        return new ArticleVideoLoader(callback.requireContext(), entry.getLink(),
                entry.isTrackingAllowed());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                               LoaderResponse<PregnancyFeed.VideoEntry> response) {
        PregnancyFeed.VideoEntry video = response.getData();
        // Null data means the load failed. The response code then says why.
        if (video != null) {
            callback.onResolved(position, video);
        } else {
            callback.onResolveError(position, classifyError(response.getResponseCode()));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {
    }

    /**
     * The article's hero playlist, then that playlist's first video. An article without a
     * playlist answers 415 (unsupported); a failed request answers its status code.
     */
    public static final class ArticleVideoLoader extends AsyncLoader<LoaderResponse<PregnancyFeed.VideoEntry>> {

        @Nullable
        public final String articleUrl;
        public final boolean trackingAllowed;

        public ArticleVideoLoader(@NonNull Context context, @Nullable String articleUrl,
                                  boolean trackingAllowed) {
            super(context);
            this.articleUrl = articleUrl;
            this.trackingAllowed = trackingAllowed;
        }

        @Override
        public LoaderResponse<PregnancyFeed.VideoEntry> loadInBackground() {
            Context context = getContext();
            // Without a link no request is made; the result is the same 415 as an article without
            // a playlist.
            if (articleUrl == null) {
                return failure(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, "No article");
            }
            try {
                Bundle article = new GetPlaylistIdCommand(null, articleUrl).call(context);
                // Any status other than success from the article request is passed on with its own
                // code.
                if (Status.getStatus(article) != Status.SUCCESS) {
                    return failure(Status.getStatusCode(article), Status.getMessage(article));
                }
                String[] playlist = GetPlaylistIdCommand.getPlaylistData(article);
                String provider = playlist[0];
                String playlistId = playlist[1];
                // Both parts of the playlist data are needed; if either is missing the article
                // counts as unsupported (415).
                if (provider == null || playlistId == null) {
                    return failure(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, "No playlist in " + articleUrl);
                }
                Bundle videos = VideoCommandFactory.getPlaylistCommand(context, provider, playlistId,
                        articleUrl, trackingAllowed && GetPlaylistIdCommand.isTrackingAllowed(article))
                        .call(context);
                List<PregnancyFeed.VideoEntry> list = VideoCommandFactory.getVideos(videos);
                if (list == null || list.isEmpty()) {
                    // An empty list from a successful request means there is nothing to play
                    // (415). From a failed request it keeps that request's code, so a failing
                    // playlist call with 503 reports 503.
                    int code = Status.getStatus(videos) == Status.SUCCESS
                            ? HttpURLConnection.HTTP_UNSUPPORTED_TYPE : Status.getStatusCode(videos);
                    return failure(code, "No video in playlist " + playlistId);
                }
                // Only the first video of the playlist is used; the rest are not looked at.
                return new LoaderResponse<>(list.get(0));
            } catch (IllegalArgumentException e) {
                // A provider that the app can't play.
                return failure(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, e.getMessage());
            }
        }

        @NonNull
        public static LoaderResponse<PregnancyFeed.VideoEntry> failure(int code, @Nullable String message) {
            // The exception carries the same message as the response.
            return new LoaderResponse<>(code, message, new Exception(message));
        }
    }
}
