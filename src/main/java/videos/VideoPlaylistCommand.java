/*
 * Job command that resolves what to play for a video id, optionally within a playlist, and returns
 * a TypedListParcel of entries plus a selected index. It first loads the playlist when an id is
 * given and looks for the video in it. If the video is missing, it loads the video alone and puts
 * it first, or falls back to the playlist, and reports an error when nothing loaded. Both inner
 * loads run synchronously through execute.
 */
package videos;

import app.community.JobSchedulingCommand;

import app.loaders.TypedListParcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.commons.net.CommandExecutionException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.consent.util.Logger2;

import app.ads2.VideoEntry;

import app.media.parcel.MediaDescriptionParcelCreator;
import app.bridge.status.ResultStatus;

public final class VideoPlaylistCommand extends JobSchedulingCommand {
    public static final String VIDEO_PLAYLIST_KEY =
            VideoPlaylistCommand.class.getName() + ".VIDEO_PLAYLIST";
    public static final Parcelable.Creator<VideoPlaylistCommand> CREATOR = new MediaDescriptionParcelCreator(6);
    public final String provider;
    public final String playlistId;
    public final String videoId;
    public final boolean secure;

    public VideoPlaylistCommand(String provider, String videoId, String playlistId, boolean secure) {
        // Validation runs at construction, so an unsupported provider or a null or empty video id
        // throws CommandExecutionException before any job runs.
        if (!Logger2.isSupportedProvider(provider)) {
            throw new CommandExecutionException("Unsupported video provider: " + provider);
        }
        if (TextUtils.isEmpty(videoId)) {
            throw new CommandExecutionException("Invalid video id: " + videoId);
        }
        this.provider = provider;
        this.videoId = videoId;
        this.playlistId = playlistId;
        this.secure = secure;
    }

    /**
     * Every successful outcome goes through here: status SUCCESS with HTTP 200 and the list under
     * VIDEO_PLAYLIST_KEY.
     */
    public static Bundle toBundle(TypedListParcel playlist) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(VIDEO_PLAYLIST_KEY, playlist);
        ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, bundle);
        return bundle;
    }

    @Override
    public Bundle buildResult() {
        // An empty or null playlist id skips the playlist request and leaves playlist null.
        // Otherwise playlist is whatever getVideoList reads from that command's bundle.
        final String playlistId = this.playlistId;
        final boolean secure = this.secure;
        final String provider = this.provider;
        // Load a playlist if applicable
        List<VideoEntry> playlist = TextUtils.isEmpty(playlistId)
                ? null
                : VideoCommandFactory.getVideoList(
                VideoCommandFactory.newPlaylistCommand(
                        provider,
                        playlistId,
                        null /* apiKey */,
                        secure)
                        .execute(context, null));
        final String videoId = this.videoId;
        int index = -1;
        if (playlist != null) {
            int position = 0;
            for (VideoEntry entry : playlist) {
                // Entries are matched by their url field against the video id, and the first match
                // wins. For example, a match at position 2 returns the playlist unchanged with
                // index 2 selected.
                if (TextUtils.equals(entry.url, videoId)) {
                    index = position;
                    break;
                }
                position++;
            }
        }
        if (index != -1) {
            return toBundle(new TypedListParcel(playlist, index));
        }
        // Load a video by id
        VideoEntry video = VideoCommandFactory.getVideo(
                VideoCommandFactory.newVideoCommand(
                        provider,
                        videoId,
                        null /* apiKey */,
                        secure)
                        .execute(context, null));
        if (video != null) {
            List<VideoEntry> videos;
            if (playlist == null) {
                videos = Collections.singletonList(video);
            } else {
                // The video goes at index 0 ahead of the whole playlist, so a playlist of 3 gives
                // 4 entries with index 0 selected.
                videos = new ArrayList<>(playlist.size() + 1);
                videos.add(video);
                videos.addAll(playlist);
            }
            return toBundle(new TypedListParcel(videos, 0 /* selectedIndex */));
        } else if (playlist != null && !playlist.isEmpty()) {
            // If the video load fails, a non-empty playlist is still returned with its first entry
            // selected. An empty or missing playlist falls through to the HTTP 500 error.
            return toBundle(new TypedListParcel(playlist, 0 /* selectedIndex */));
        }
        Bundle bundle = new Bundle(1);
        ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, bundle);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(videoId);
        dest.writeString(playlistId);
        dest.writeBoolean(secure);
    }
}
