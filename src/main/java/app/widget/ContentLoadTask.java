/*
 * Loads a single video entry for a position as result type 0. It fetches the URL for that position
 * through WeeklyContentRequest and takes a playlist id and a video id from the response. It then
 * runs a playlist command for them and keeps only the first video. A missing id or an empty or
 * null video list yields null, which LoadTask turns into a null result.
 */
package app.widget;

import app.community.WeeklyContentRequest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Collections;
import java.util.List;

import app.ads2.VideoEntry;
import app.consent.util.IntentActions;
import videos.VideoCommandFactory;

public final class ContentLoadTask extends SafeLoadTask {
    public final int position;

    public ContentLoadTask(Context context, int position) {
        super(0, context);
        this.position = position;
    }

    @Override
    public final List doLoad(Context context) {
        String videoId;
        List<VideoEntry> videos;
        String url = ParcelWebUriUtils.getWeekArticleUrl(position);

        WeeklyContentRequest weeklyContentRequest = new WeeklyContentRequest(url);
        Bundle bundle = weeklyContentRequest.execute(context, null);
        // Index 0 is read as the playlist id and index 1 as the video id. A missing array becomes
        // two nulls so the reads below still work.
        String[] playlistAttrs = bundle.getStringArray(WeeklyContentRequest.PLAYLIST_DATA_EXTRA);
        if (playlistAttrs == null) {
            playlistAttrs = new String[2];
        }

        // Suitability defaults to true when the response does not carry the flag.
        boolean suitabilityRequired = bundle.getBoolean(IntentActions.EXTRA_SUITABILITY_REQUIRED, true);
        String playlistId = playlistAttrs[0];
        // Both ids must be non-empty. TextUtils.isEmpty treats null as empty, so the two-null
        // fallback array ends in null.
        if (!TextUtils.isEmpty(videoId = playlistAttrs[1])) {
            if (!TextUtils.isEmpty(playlistId)) {

                // The URL is rebuilt for the same position and passed along with both ids and the
                // suitability flag.
                Bundle data = VideoCommandFactory.newPlaylistCommand(
                                playlistId,
                                videoId,
                                ParcelWebUriUtils.getWeekArticleUrl(position),
                                suitabilityRequired)
                        .execute(context, null);
                videos = VideoCommandFactory.getVideoList(data);

                if (videos != null && !videos.isEmpty()) {
                    // Only the first video is returned, wrapped in an immutable one-element list.
                    return Collections.singletonList(videos.get(0));
                }
            }
        }
        return null;
    }
}
