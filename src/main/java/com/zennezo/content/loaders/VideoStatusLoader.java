/*
 * Loads which of the given videos a user has watched, as a VideoStatus. Helper.load puts the user
 * id and parallel provider and video id arrays into a Bundle. The callbacks build the loader
 * through getInstance. That factory encodes the pairs both in the selection arguments and in URI
 * query parameters that give the start index and count of the pairs. Results, or null data after a
 * failure, go to the abstract onVideoStatus.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.Arrays;

public class VideoStatusLoader extends CursorConvertLoader<VideoStatus> {

    public final long userLocalId;
    @NonNull
    public final String providers[];
    @NonNull
    public final String videoIds[];

    public VideoStatusLoader(@NonNull Context context,
                             @NonNull Uri uri,
                             long userLocalId,
                             @NonNull String selection,
                             @NonNull String[] selectionArgs,
                             @NonNull String providers[],
                             @NonNull String videoIds []) {
        super(
                context,
                uri,
                new String[] {
                        "video_id",
                        "video_provider"
                },
                selection,
                selectionArgs,
                null);
        this.userLocalId = userLocalId;
        this.videoIds = videoIds;
        this.providers = providers;
    }

    /**
     * The layout is the user id followed by interleaved video id and provider pairs; two videos
     * give [user, v0, p0, v1, p1]. providers must be at least as long as videoIds.
     */
    @NonNull
    public static String[] buildSelectionArgs(long userLocalId,
                                              @NonNull String[] videoIds,
                                              @NonNull String[] providers) {
        // The shift doubles the count: one slot for the user id plus two for each pair.
        String[] selectionArgs = new String[1 + (videoIds.length << 1)];
        selectionArgs[0] = String.valueOf(userLocalId);
        for(int i = 0, k = 1; i < videoIds.length; ++i) {
            selectionArgs[k++] = videoIds[i];
            selectionArgs[k++] = providers[i];
        }
        return selectionArgs;
    }

    /**
     * Parameters arrive as providers then videoIds, while buildSelectionArgs takes videoIds then
     * providers. The pair start index of 1 matches the index where the first pair sits in the
     * arguments, right after the user id.
     */
    public static VideoStatusLoader getInstance(@NonNull Context context,
                                                long userLocalId,
                                                @NonNull String providers[],
                                                @NonNull String videoIds []) {
        Uri.Builder builder = WTEContract.VideoHistory.CONTENT_URI.buildUpon();
        WTEContract.VideoHistory.addQueryVideoPairStartIdx(builder, 1);
        // The pair count is taken from videoIds.length, so providers must line up with videoIds.
        WTEContract.VideoHistory.addQueryVideoPairsCount(builder, videoIds.length);
        return new VideoStatusLoader(
                context,
                builder.build(),
                userLocalId,
                "user_id=?",
                buildSelectionArgs(userLocalId, videoIds, providers),
                providers,
                videoIds);
    }

    /**
     * The result arrays are sized by row count and filled in cursor order, keeping each row's
     * video id and provider at the same index.
     */
    @Override
    public VideoStatus convertData(Cursor cursor) {
        int rowsCount = cursor.getCount();
        String[] watchedIds = new String[rowsCount];
        String[] providers = new String[rowsCount];
        for (int i = 0; cursor.moveToNext(); ++i) {
            watchedIds[i] = cursor.getString(0);
            providers[i] = cursor.getString(1);
        }
        return new VideoStatus
                .Builder()
                .setWatchedVideos(watchedIds, providers)
                .build();
    }

    @NonNull
    public String[] getProviders() {
        return providers;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    @NonNull
    public String[] getVideoIds() {
        return videoIds;
    }

    public abstract static class Helper extends BaseLoaderHelper {

        /**
         * The Bundle keys are prefixed with the Helper's binary class name, for example
         * com.zennezo.content.loaders.VideoStatusLoader$Helper.VIDEO_IDS.
         */
        public static final String videoIdsKey;

        public static final String providersKey;

        static {
            String className = Helper.class.getName();
            videoIdsKey = className + ".VIDEO_IDS";
            providersKey = className + ".PROVIDERS";
        }

        public Helper(@NonNull Context context,
                      @NonNull LoaderManager manager,
                      int loaderIdBase) {
            super(context, manager, loaderIdBase);
        }

        public abstract void onVideoStatus(@Nullable VideoStatus videoStatus);

        /**
         * A convenience overload that wraps one pair into single-element arrays.
         */
        public void load(long userLocalId,
                         @NonNull String provider,
                         @NonNull String videoId) {
            load(userLocalId, new String[]{provider}, new String[]{videoId});
        }

        /**
         * Loads video status
         */
        public void load(long userLocalId,
                         @NonNull String providers[],
                         @NonNull String videoIds []) {
            // An empty array, or arrays of different lengths, does nothing at all: no loader is
            // started and onVideoStatus is not called.
            if (videoIds.length > 0 && videoIds.length == providers.length) {
                Bundle args = new Bundle(3);
                args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
                args.putStringArray(videoIdsKey, videoIds);
                args.putStringArray(providersKey, providers);
                LoaderManager lm = getLoaderManager();
                VideoStatusLoader loader = (VideoStatusLoader) (Loader<?>) lm.getLoader(getLoaderId());
                // A restart is requested only when a loader exists and the user or either array
                // differs. The comparison is order-sensitive.
                boolean restartLoader = loader != null &&
                        ((userLocalId != loader.getUserLocalId()) ||
                                !Arrays.equals(videoIds, loader.getVideoIds()) ||
                                !Arrays.equals(providers, loader.getProviders()));
                load(args, restartLoader);
            }
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public LoaderManager.LoaderCallbacks<LoaderResponse<VideoStatus>> loaderCallbacks =
                new LoaderManager.LoaderCallbacks<LoaderResponse<VideoStatus>>() {

            @NonNull
            @Override
            public Loader<LoaderResponse<VideoStatus>> onCreateLoader(int id, @Nullable Bundle args) {
                if (id == getLoaderId()) {
                    long userLocalId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                    String[] videoIds = args.getStringArray(videoIdsKey);
                    String[] providers = args.getStringArray(providersKey);
                    return VideoStatusLoader.getInstance(getContext(), userLocalId, providers, videoIds);
                } else {
                    // Unlike the survey helper, an unexpected id throws here instead of returning
                    // null.
                    throw new IllegalArgumentException("Unsupported loader id. Expected=" +
                            getLoaderId() + " but was=" + id);
                }
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<VideoStatus>> loader,
                                       LoaderResponse<VideoStatus> response) {
                if (loader.getId() == getLoaderId()) {
                    // Unlike the survey helper, no empty value is substituted on failure. The
                    // subclass gets whatever data the response holds, which may be null, matching
                    // the @Nullable parameter.
                    if (response.getException() != null) {
                        // Destroy the failed loader.
                        LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                    }
                    onVideoStatus(response.getData());
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<VideoStatus>> loader) {

            }
        };
    }
}
