/*
 * Loads the list of video entries in a provider's playlist, and includes a Helper that drives that
 * loader through a LoaderManager. Helper.load compares the requested provider, playlist id, share
 * URL and tracking flag with those of any loader already registered under its id, and restarts
 * only when one differs. It then packs the values into a Bundle, and onCreateLoader unpacks that
 * Bundle into a new VideoPlaylistLoader. onLoadFinished passes the list to the subclass's
 * onVideos, and first drops the loader if the response carries an exception.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig.Intent;
import com.zennezo.content.model.PregnancyFeed.VideoEntry;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.videos.VideoCommandFactory;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.ArrayList;

public class VideoPlaylistLoader extends AbstractExecutorAsyncLoader<ArrayList<VideoEntry>> {
    @NonNull
    public final String provider;
    @NonNull
    public final String playlistId;
    @Nullable
    public final String videoShareUrl;
    public final boolean trackingAllowed;

    public VideoPlaylistLoader(@NonNull Context context,
                               @NonNull String provider,
                               @NonNull String playlistId,
                               @Nullable String videoShareUrl,
                               boolean trackingAllowed) {
        super(context);
        this.provider = provider;
        this.playlistId = playlistId;
        this.videoShareUrl = videoShareUrl;
        this.trackingAllowed = trackingAllowed;
    }

    @NonNull
    public String getPlaylistId() {
        return playlistId;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @Nullable
    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return VideoCommandFactory.getPlaylistCommand(
            context, provider, playlistId, videoShareUrl, trackingAllowed);
    }

    @NonNull
    @Override
    public LoaderResponse<ArrayList<VideoEntry>> onSuccess(@NonNull Bundle data) {
        // No failure branch exists: whatever getVideos returns, including null, is wrapped as
        // data.
        return new LoaderResponse<>(VideoCommandFactory.getVideos(data));
    }

    public static abstract class Helper extends BaseLoaderHelper {
        /**
         * Every Bundle key is prefixed with this tag so the arguments cannot clash with other
         * extras under the same name.
         */
        public static final String TAG = "com.zennezo.net.loaders.VideoPlaylistLoader$Helper";

        public final static String playlistIdKey = TAG + ".PLAYLIST_ID";

        public final static String providerKey = TAG + ".PROVIDER";
        public final static String shareUrlKey = TAG + ".SHARE_URL";

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager, int loaderId) {
            super(context, loaderManager, loaderId);
        }

        /**
         * Receives the loaded list, or null when the response held no data, for example after a
         * failed load.
         */
        public abstract void onVideos(@Nullable ArrayList<VideoEntry> videos);

        public void load(@Nullable String provider,
                         @Nullable String playlistId,
                         @Nullable String shareUrl,
                         boolean trackingAllowed) {
            final int loaderId = getLoaderId();
            final LoaderManager loaderManager = getLoaderManager();
            final Loader<LoaderResponse<ArrayList<VideoEntry>>> l =
                loaderManager.getLoader(loaderId);
            // Restart is false when no loader exists yet or it is of another type, so a first call
            // never forces a restart. For example, an existing loader for provider "p" and
            // playlist "A" compared with a request for "p" and "B" gives true, and a repeat
            // request for "p" and "A" gives false. ObjectsCompat.equals boxes the two booleans for
            // the tracking comparison.
            final boolean restart = l instanceof VideoPlaylistLoader
                    && (!ObjectsCompat.equals(provider, ((VideoPlaylistLoader) l).getProvider())
                    || !ObjectsCompat.equals(playlistId, ((VideoPlaylistLoader) l).getPlaylistId())
                    || !ObjectsCompat.equals(shareUrl, ((VideoPlaylistLoader) l).getVideoShareUrl())
                    || !ObjectsCompat.equals(trackingAllowed, ((VideoPlaylistLoader) l).isTrackingAllowed()));
            load(provider, playlistId, shareUrl, restart, trackingAllowed);
        }

        public void load(@Nullable String provider,
                         @Nullable String playlistId,
                         @Nullable String shareUrl,
                         boolean restart,
                         boolean trackingAllowed) {
            final int loaderId = getLoaderId();
            final LoaderManager loaderManager = getLoaderManager();
            // A null or empty provider or playlist id cannot form a request, so any previous
            // loader under this id is destroyed instead, and onVideos is not called.
            if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(playlistId)) {
                // The capacity of four matches the four entries put below.
                Bundle args = new Bundle(4);
                args.putString(providerKey, provider);
                args.putString(playlistIdKey, playlistId);
                args.putString(shareUrlKey, shareUrl);
                args.putBoolean(Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
                load(args, restart);
            } else {
                LoaderUtils.destroyLoader(loaderManager, loaderId);
            }
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public final LoaderManager.LoaderCallbacks<LoaderResponse<ArrayList<VideoEntry>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<ArrayList<VideoEntry>>>() {
                @Override
                public Loader<LoaderResponse<ArrayList<VideoEntry>>> onCreateLoader(
                    int id, Bundle args) {
                    // Only the helper's own id gets a loader, and any other id gets null.
                    if (id != loaderIdOf(Helper.this)) return null;
                    String provider = args.getString(providerKeyName());
                    String playlistId = args.getString(playlistIdKeyName());
                    String shareUrl = args.getString(shareUrlKeyName());
                    // The default of true only applies when the key is absent, and load always
                    // puts the flag explicitly.
                    boolean trackingAllowed = args.getBoolean(Intent.EXTRA_TRACKING_ALLOWED, true);
                    return new VideoPlaylistLoader(
                        contextOf(Helper.this), provider, playlistId, shareUrl, trackingAllowed);
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<ArrayList<VideoEntry>>> loader,
                                           LoaderResponse<ArrayList<VideoEntry>> data) {
                    // Results are delivered only when the finishing loader's id matches the
                    // helper's id.
                    if (loader.getId() == currentLoaderId(Helper.this)) {
                        if (data.getException() != null) {
                            // Destroying a failed loader keeps it from staying registered under
                            // this id, so the next load creates a new one instead of finding the
                            // failed one.
                            LoaderUtils.destroyLoader(loaderManagerOf(Helper.this), loader.getId());
                        }
                        onVideos(data.getData());
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<ArrayList<VideoEntry>>> loader) { }
            };

        /**
         * These static accessors let the anonymous callbacks reach the outer helper's context,
         * loader manager, id and key names. loaderIdOf and currentLoaderId both return
         * getLoaderId, so the checks in onCreateLoader and onLoadFinished compare against the same
         * id.
         */
        public static int loaderIdOf(Helper cls) {
            return cls.getLoaderId();
        }

        public static String providerKeyName() {
            return providerKey;
        }

        public static String playlistIdKeyName() {
            return playlistIdKey;
        }

        public static String shareUrlKeyName() {
            return shareUrlKey;
        }


        public static Context contextOf(Helper cls) {
            return cls.getContext();
        }

        public static int currentLoaderId(Helper cls) {
            return cls.getLoaderId();
        }

        public static LoaderManager loaderManagerOf(Helper cls) {
            return cls.getLoaderManager();
        }
    }
}
