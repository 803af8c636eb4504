/*
 * Static entry point for video commands. It maps a provider name to a concrete command and reads
 * the results those commands put into a Bundle. The commands write under these same key constants,
 * so both sides must keep using them.
 */
package videos;

import app.helpers.AppHelpers;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ads2.VideoEntry;

public abstract class VideoCommandFactory {

    public static final String VIDEO_EXTRA = "com.zennezo.net.commands.videos.VideoCommandFactory" + ".VIDEO";
    public static final String VIDEOS_EXTRA = "com.zennezo.net.commands.videos.VideoCommandFactory" + ".VIDEOS";

    @Nullable
    public static VideoEntry getVideo(@Nullable Bundle resultData) {
        return resultData != null
                ? AppHelpers.getParcelableCompat(resultData, VIDEO_EXTRA, VideoEntry.class)
                : null;
    }

    public static JwPlaylistCommand newPlaylistCommand(String provider, String playlistId, String apiKey, boolean secure) {
        // Lower-casing with Locale.US makes "JWPlayer" and "jwplayer" match regardless of device
        // locale, and a null provider throws NullPointerException here. Any other name throws
        // IllegalArgumentException.
        switch (provider.toLowerCase(Locale.US)) {
            case "jwplayer":
                return new JwPlaylistCommand(playlistId, apiKey, secure);
            default:
                throw new IllegalArgumentException("Unsupported provider=" + provider);
        }
    }

    public static SingleVideoCommand newVideoCommand(String provider, String videoId, String apiKey, boolean secure) {
        switch (provider.toLowerCase(Locale.US)) {
            case "jwplayer":
                return new SingleVideoCommand(videoId, apiKey, secure);
            default:
                throw new IllegalArgumentException("Unsupported provider=" + provider);
        }
    }

    @Nullable
    public static ArrayList<VideoEntry> getVideoList(@Nullable Bundle resultData) {
        return resultData != null
                ? CommonUtils.getParcelableArrayListCompat(resultData, VIDEOS_EXTRA, VideoEntry.class)
                : null;
    }
}
