/*
 * Loads the list of community videos for a URL on a background executor, picks one at random and
 * resolves it into a playable feed entry by running a provider-specific video command
 * synchronously, then returns the entry and the list together as a Response. onSubmitCommand
 * supplies the list request, and onSuccess and onFailure turn the reply bundle into a
 * LoaderResponse; when isDebugVideoEnabled is true, a video read from preferences takes the place
 * of a missing one. The nested Helper packs the account, URL and tracking flag into a Bundle,
 * rebuilds the loader from that Bundle in onCreateLoader, and hands the result to the subclass's
 * onInlineVideo.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.zennezo.WTEPreferences;
import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.TrackingConfig;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.Videos;
import com.zennezo.net.commands.GetCommunityVideosByUrlCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.videos.VideoCommandFactory;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.Random;

public class CommunityInlineVideosLoader extends AbstractExecutorAsyncLoader<CommunityInlineVideosLoader.Response> {

    @Nullable public final Account account;

    @NonNull public final String url;

    /**
     * Passed on to the video command that resolves the chosen video; it plays no part in the list
     * request.
     */
    public final boolean trackingAllowed;

    /**
     * Pairs the resolved entry for the chosen video with the list it was chosen from; every
     * Response this loader builds has both values non-null, because it is created only after
     * resolving succeeds.
     */
    public static class Response {
        @NonNull public final PregnancyFeed.VideoEntry resolvedVideo;
        @NonNull public final Videos videos;

        public Response(@NonNull PregnancyFeed.VideoEntry resolvedVideo, @NonNull Videos videos) {
            this.resolvedVideo = resolvedVideo;
            this.videos = videos;
        }

        @NonNull
        public PregnancyFeed.VideoEntry getResolvedVideo() {
            return resolvedVideo;
        }

        @NonNull
        public Videos getVideos() {
            return videos;
        }
    }

    public CommunityInlineVideosLoader(@NonNull Context context,
                                       @Nullable Account account,
                                       @NonNull String url,
                                       boolean trackingAllowed) {
        super(context);
        this.account = account;
        this.url = url;
        this.trackingAllowed = trackingAllowed;
    }

    // Debug video override is disabled in this build
    public static boolean isDebugVideoEnabled(@NonNull Context context) {
        return false;
    }

    @NonNull
    public static Video getDebugVideo(@NonNull Context context) {
        // The first two elements of the stored array become the two Video constructor arguments,
        // so the array must hold at least two entries; the second argument to getDebugVideoData is
        // used when nothing is stored under the key.
        String[] debugVideoData = WTEPreferences.Debug.getDebugVideoData(PreferenceManager
                .getDefaultSharedPreferences(context), "debug_override_video", "jw/KS2bXQtT");
        return new Video(debugVideoData[0], debugVideoData[1]);
    }

    @Nullable
    public final Video pickRandomVideo(@NonNull Video[] videos) {
        Video video;
        // Needs a non-empty array: with zero elements the else branch reads videos[0] and throws
        // ArrayIndexOutOfBoundsException, which is why onSuccess checks the length first. For
        // three videos, nextInt(3) gives 0, 1 or 2 with equal chance.
        if (videos.length > 1) {
            int index = new Random().nextInt(videos.length);
            video = videos[index];
        } else {
            // If there is only one video
            // -> use it.
            video = videos[0];
        }
        return video;
    }

    @Override
    @NonNull
    public LoaderResponse<Response> onSuccess(@NonNull Bundle replyBundle) {
        Videos videos = GetCommunityVideosByUrlCommand.getVideos(replyBundle);
        Video video;
        Video[] videoArray = videos.getVideos();
        // An empty list leaves video null, which leads to the 500 error response below unless the
        // debug video is enabled.
        if (videoArray.length > 0) {
            video = pickRandomVideo(videoArray);
        } else {
            video = null;
        }
        Context context = getContext();
        if (video == null && isDebugVideoEnabled(context)) {
            // Get the Video from preferences
            video = getDebugVideo(context);
            // Replaces the empty fetched list so that Response.videos holds the video that is
            // actually resolved.
            videos.setVideos(new Video[] {video});
        }
        PregnancyFeed.VideoEntry resolvedVideo;
        if (video != null) {
            // The command runs synchronously on the loader's thread through call(context), and
            // getEntry converts its result; a null entry means the video could not be resolved.
            resolvedVideo = VideoCommandFactory.getEntry(VideoCommandFactory
                    .getVideoCommand(context, video.getProvider(), video.getId(), url,
                            trackingAllowed).call(context));
        } else {
            resolvedVideo = null;
        }

        LoaderResponse<Response> response;
        if (resolvedVideo != null) {
            response = new LoaderResponse<>(new Response(resolvedVideo, videos));
        } else {
            // Status 500 with no data; Helper's onLoadFinished sees the exception, destroys the
            // loader and passes null to onInlineVideo.
            response = new LoaderResponse<>(500, null,
                    new CommandExecutionException("Unable to resolve video from Id"));
        }
        return response;
    }

    @Override
    @NonNull
    public LoaderResponse<Response> onFailure(@NonNull Bundle replyBundle) {
        Context context = getContext();
        LoaderResponse<Response> response;
        // When the list request itself failed and the debug video is enabled, that video is
        // resolved alone and wrapped with a new TrackingConfig, so a result can be shown without
        // the server's list.
        if (isDebugVideoEnabled(context)) {
            Video video = getDebugVideo(context);
            PregnancyFeed.VideoEntry resolvedVideo = VideoCommandFactory
                    .getEntry(VideoCommandFactory
                            .getVideoCommand(context, video.getProvider(), video.getId(), url,
                                    trackingAllowed).call(context));
            if (resolvedVideo != null) {
                response = new LoaderResponse<>(new Response(resolvedVideo,
                        new Videos(new Video[] {video}, new TrackingConfig())));
            } else {
                response = new LoaderResponse<>(500, null,
                        new CommandExecutionException("Unable to resolve video from Id"));
            }
        } else {
            // Without the debug video, the failure is handled by the superclass as usual.
            response = super.onFailure(replyBundle);
        }
        return response;
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityVideosByUrlCommand(account, url);
    }

    public abstract static class Helper extends BaseLoaderHelper {

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager,
                      int loaderId) {
            super(context, loaderManager, loaderId);
        }

        public void load(@Nullable Account account,
                         @NonNull String url,
                         boolean forceLoad,
                         boolean trackingAllowed) {
            // The capacity of 3 matches the three extras, and onCreateLoader reads them back under
            // the same keys.
            Bundle args = new Bundle(3);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putString(ZenneZoConfig.Intent.EXTRA_URL, url);
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
            load(args, forceLoad);
        }

        /**
         * Receives null when resolving failed, because the error response carries no data.
         */
        public abstract void onInlineVideo(@Nullable Response resolvedVideoWithJwList);

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return this.callbacks;
        }

        public LoaderManager.LoaderCallbacks<LoaderResponse<Response>> callbacks
                = new LoaderManager.LoaderCallbacks<LoaderResponse<Response>>() {
            @Override
            public Loader<LoaderResponse<Response>> onCreateLoader(int loaderId, Bundle args) {
                // Only this helper's own loader id is served; any other id gets null.
                if (loaderId == Helper.this.getLoaderId()) {
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    String url = args.getString(ZenneZoConfig.Intent.EXTRA_URL);
                    // Tracking defaults to allowed when the extra is missing.
                    boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                    return new CommunityInlineVideosLoader(Helper.this.getContext(), account, url,
                            trackingAllowed);
                }
                return null;
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<Response>> loader,
                                       LoaderResponse<Response> response) {
                if (loader.getId() == Helper.this.getLoaderId()) {
                    if (response.getException() != null) {
                        // On error the loader is destroyed so the failed result is not kept, but
                        // the client is still called on the next line with the null data.
                        LoaderUtils.destroyLoader(Helper.this.getLoaderManager(), loader.getId());
                    }
                    Helper.this.onInlineVideo(response.getData());
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<Response>> loader) {
            }
        };
    }
}
