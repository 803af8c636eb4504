/*
 * Resolves a provider, a video id and an optional playlist id into a PlaylistHolder for the
 * requested video. run tries the playlist first and looks for the video by guid. If it is not
 * found there, the standalone video is fetched and placed first, followed by the playlist. If only
 * the playlist is available it is used alone, and with neither the result is an error with code
 * 500. A result is stored under PLAYLIST_KEY with status 200. The constructor checks its arguments
 * and throws CommandExecutionException, and the check runs again when a command is restored from a
 * parcel.
 */
package com.zennezo.net.commands.videos;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.loaders.PlaylistHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPlaylistResolverCommand extends ServiceCommand {

    public static final String PLAYLIST_KEY =
            VideoPlaylistResolverCommand.class.getName().concat(".VIDEO_PLAYLIST");

    public static final Parcelable.Creator<VideoPlaylistResolverCommand> CREATOR =
            new Parcelable.Creator<VideoPlaylistResolverCommand>() {

                @Override
                public VideoPlaylistResolverCommand createFromParcel(Parcel parcel) {
                    // Reads provider, videoId, playlistId and the flag in the order writeToParcel
                    // writes them; going through the constructor repeats its validation on every
                    // unparcel.
                    return new VideoPlaylistResolverCommand(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            ParcelCompat.readBoolean(parcel));
                }

                @Override
                public VideoPlaylistResolverCommand[] newArray(int size) {
                    return new VideoPlaylistResolverCommand[size];
                }
            };

    public final boolean trackingAllowed;

    @NonNull
    public final String provider;

    @NonNull
    public final String videoId;

    @Nullable
    public final String playlistId;

    public VideoPlaylistResolverCommand(@NonNull String provider,
                                        @NonNull String videoId,
                                        @Nullable String playlistId,
                                        boolean trackingAllowed) {
        // Rejecting the provider here makes an unsupported command fail when it is created, not
        // later in run.
        if (!ZenneZoConfig.Video.isSupportedProvider(provider)) {
            throw new CommandExecutionException("Unsupported video provider: " + provider);
        }
        // Catches both null and an empty id.
        if (TextUtils.isEmpty(videoId)) {
            throw new CommandExecutionException("Invalid video id: " + videoId);
        }
        this.provider = provider;
        this.videoId = videoId;
        this.playlistId = playlistId;
        this.trackingAllowed = trackingAllowed;
    }

    @NonNull
    public static PlaylistHolder createPlaylist(
            @NonNull PregnancyFeed.VideoEntry entry,
            @Nullable List<PregnancyFeed.VideoEntry> entries) {
        final List<PregnancyFeed.VideoEntry> videos;
        // With no playlist the result is an immutable one-element list; otherwise it is a new list
        // with the entry first. For example, entry X with playlist [A, B] gives [X, A, B], and an
        // empty playlist gives [X].
        if (entries == null) {
            videos = Collections.singletonList(entry);
        } else {
            final int size = entries.size();
            // Capacity size + 1 leaves room for the leading entry.
            videos = new ArrayList<>(size + 1);
            videos.add(entry);
            videos.addAll(entries);
        }
        return new PlaylistHolder(videos);
    }

    /**
     * Linear search for the first entry whose guid equals videoId, returning -1 when none matches.
     * For guids [a, b, c] and "b" the result is 1. TextUtils.equals also accepts a null guid.
     */
    public static int indexOfVideo(@NonNull List<PregnancyFeed.VideoEntry> entries,
                                   @NonNull String videoId) {
        int index = 0;
        for (PregnancyFeed.VideoEntry entry : entries) {
            if (TextUtils.equals(entry.getGuid(), videoId)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @NonNull
    public static Bundle toBundle(@NonNull PlaylistHolder data) {
        Bundle output = new Bundle();
        output.putParcelable(PLAYLIST_KEY, data);
        // Code 200 pairs with SUCCESS, the counterpart of the ERROR/500 bundle in run.
        Status.SUCCESS.setStatus(output, 200);
        return output;
    }

    @Nullable
    public final List<PregnancyFeed.VideoEntry> getPlaylistVideos(@NonNull String provider,
                                                                  @NonNull String playlistId,
                                                                  boolean trackingAllowed) {
        Context context = getContext();
        // No content URI is passed, unlike the weekly command.
        Bundle result = VideoCommandFactory.getPlaylistCommand(
                context,
                provider, playlistId, null, trackingAllowed)
                .call(context);
        // Null when the command's bundle is null or has no VIDEOS_KEY list.
        return VideoCommandFactory.getVideos(result);
    }

    @Nullable
    public final PregnancyFeed.VideoEntry getVideoEntry(@NonNull String provider,
                                                        @NonNull String videoId,
                                                        boolean trackingAllowed) {
        Context context = getContext();
        Bundle result = VideoCommandFactory.getVideoCommand(
                context,
                provider, videoId, null, trackingAllowed)
                .call(context);
        return VideoCommandFactory.getEntry(result);
    }

    @NonNull
    @Override
    public Bundle run() {
        // An empty playlist id skips the playlist request entirely, leaving videos null.
        List<PregnancyFeed.VideoEntry> videos = TextUtils.isEmpty(playlistId)
                ? null
                : getPlaylistVideos(provider, playlistId, trackingAllowed);
        final int videoIndex = videos == null ? -1 : indexOfVideo(videos, videoId);
        final PlaylistHolder entry;
        // The video is in the playlist, so the whole list is kept and the found index is passed
        // with it.
        if (videoIndex != -1) {
            entry = new PlaylistHolder(videos, videoIndex);
        } else {
            // Try to get standalone video
            PregnancyFeed.VideoEntry video = getVideoEntry(provider, videoId, trackingAllowed);
            // The fetched video goes first; createPlaylist appends the playlist when there is one,
            // even if it is empty.
            if (video != null) {
                entry = createPlaylist(video, videos);
            } else if (videos != null && !videos.isEmpty()) {
                entry = new PlaylistHolder(videos);
            } else {
                entry = null;
            }
        }

        final Bundle output;
        if (entry != null) {
            output = toBundle(entry);
        } else {
            output = new Bundle(1);
            Status.ERROR.setStatus(output, 500);
        }

        return output;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: provider, videoId, playlistId, then the flag.
        dest.writeString(provider);
        dest.writeString(videoId);
        dest.writeString(playlistId);
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }

    @Nullable
    public static PlaylistHolder getVideoPlaylist(@NonNull Bundle bundle) {
        // Unlike the other readers, the bundle must not be null; a bundle without the key gives
        // null.
        return bundle.getParcelable(PLAYLIST_KEY);
    }

}
