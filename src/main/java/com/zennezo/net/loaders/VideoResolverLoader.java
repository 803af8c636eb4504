/*
 * Resolves a playlist for a given video through a VideoPlaylistResolverCommand. The command is
 * built from the provider, video id, optional share URL and tracking flag passed to the
 * constructor. onSuccess wraps whatever playlist the command left in the Bundle.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.videos.VideoPlaylistResolverCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class VideoResolverLoader extends AbstractExecutorAsyncLoader<PlaylistHolder> {

    public VideoResolverLoader(@NonNull Context context,
                               @NonNull String provider,
                               @NonNull String videoId,
                               @Nullable String videoShareUrl,
                               boolean trackingAllowed) {
        super(context);
        this.provider = provider;
        this.videoId = videoId;
        this.videoShareUrl = videoShareUrl;
        this.trackingAllowed = trackingAllowed;
    }

    @NonNull
    public final String provider;

    @NonNull
    public final String videoId;

    @Nullable
    public final String videoShareUrl;

    public final boolean trackingAllowed;

    @NonNull
    @Override
    public LoaderResponse<PlaylistHolder> onSuccess(@NonNull Bundle data) {
        // No null or status check is made, so a missing playlist still comes back as a success
        // response carrying that value.
        PlaylistHolder playlist = VideoPlaylistResolverCommand.getVideoPlaylist(data);
        return new LoaderResponse<>(playlist);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new VideoPlaylistResolverCommand(provider, videoId, videoShareUrl, trackingAllowed);
    }
}
