/*
 * Chooses the concrete single-video or playlist ServiceCommand for a provider name and defines the
 * bundle keys and readers for their results. Matching is case-insensitive, so "IGN" and "ign" pick
 * the same command; any other name throws IllegalArgumentException. The readers return null for a
 * null bundle or a missing key, so callers only need a null check.
 */
package com.zennezo.net.commands.videos;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.commands.ServiceCommand;

import java.util.ArrayList;
import java.util.Locale;

public final class VideoCommandFactory {

    /**
     * Key for a single video entry; it is read back by getEntry.
     */
    public static final String VIDEO_KEY =
            VideoCommandFactory.class.getName().concat(".VIDEO");

    /**
     * Key for a list of video entries; it is read back by getVideos.
     */
    public static final String VIDEOS_KEY =
            VideoCommandFactory.class.getName().concat(".VIDEOS");

    @NonNull
    public static ServiceCommand getVideoCommand(@NonNull Context context,
                                                 @NonNull String provider,
                                                 @NonNull String videoId,
                                                 @Nullable String contentUri,
                                                 boolean trackingAllowed) {
        // Lowercasing with Locale.US keeps the match independent of the device locale; under a
        // Turkish locale, for example, "IGN" would lowercase with a dotless i and miss "ign".
        switch (provider.toLowerCase(Locale.US)) {
            case "ign":
                return new IgnVideoCommand(videoId, contentUri, trackingAllowed);
            case "jwplayer":
                return new JwPlayerVideoCommand(videoId, contentUri, trackingAllowed);
            default:
                // Unchecked, so the exception reaches the caller; neither command in this package
                // that uses the factory catches it.
                throw new IllegalArgumentException("Unsupported provider=" + provider);
        }
    }

    @NonNull
    public static ServiceCommand getPlaylistCommand(@NonNull Context context,
                                                    @NonNull String provider,
                                                    @NonNull String videoId,
                                                    @Nullable String contentUri,
                                                    boolean trackingAllowed) {
        // Same dispatch as getVideoCommand; here the videoId argument carries a playlist id.
        switch (provider.toLowerCase(Locale.US)) {
            case "ign":
                return new IgnPlaylistCommand(videoId, contentUri, trackingAllowed);
            case "jwplayer":
                return new JwPlayerPlaylistCommand(videoId, contentUri, trackingAllowed);
            default:
                throw new IllegalArgumentException("Unsupported provider=" + provider);
        }
    }

    @Nullable
    public static PregnancyFeed.VideoEntry getEntry(@Nullable Bundle bundle) {
        return bundle == null ? null : (PregnancyFeed.VideoEntry) bundle.getParcelable(VIDEO_KEY);
    }

    @Nullable
    public static ArrayList<PregnancyFeed.VideoEntry> getVideos(@Nullable Bundle entry) {
        // getParcelableArrayList also yields null when the key is absent.
        return entry == null ? null : entry.getParcelableArrayList(VIDEOS_KEY);
    }

}
