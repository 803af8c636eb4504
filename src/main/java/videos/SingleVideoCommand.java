/*
 * Fetches one video by id from the v2/media endpoint and stores it as a single parcelable
 * VideoEntry under VIDEO_EXTRA. It parses the response with the same playlist parser and source
 * selectors as the playlist command and keeps only the first entry. The id, api key and secure
 * flag decide equality and are parcelled in a fixed order.
 */
package videos;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.Log;

import com.zennezo.utils.BandwidthSourceSelector;
import com.zennezo.utils.HighestSourceSelector;
import com.zennezo.utils.SourceSelector;
import com.zennezo.utils.SourceSelectorsCompat;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

import app.ads2.VideoEntry;

import okhttp3.Request;

import app.media.parcel.MediaDescriptionParcelCreator;
import P1.VideoCommonUtils;
import app.bridge.status.ResultStatus;

public final class SingleVideoCommand extends BaseVideoCommand {
    public static final Parcelable.Creator<SingleVideoCommand> CREATOR = new MediaDescriptionParcelCreator(5);
    public final String videoId;
    public final String apiKey;
    public final boolean secure;

    /**
     * Field order must match writeToParcel: video id, api key, then secure as an int, where
     * nonzero means true.
     */
    public SingleVideoCommand(Parcel in) {
        videoId = in.readString();
        apiKey = in.readString();
        secure = in.readInt() != 0;
    }

    public SingleVideoCommand(String videoId, String apiKey, boolean secure) {
        this.videoId = videoId;
        this.apiKey = apiKey;
        this.secure = secure;
    }

    @Override
    public void appendJsonParams(Uri.Builder uri, Request.Builder requestBuilder) {
        // The video id is appended as a single encoded path segment after the literal v2/media.
        uri.appendEncodedPath("v2/media").appendPath(videoId);
        requestBuilder.url(uri.toString());
    }

    @Override
    public Object parseResponse(JsonReader reader) {
        // Capacity is 1 because one entry is kept. Any further entries are parsed but dropped by
        // the return below.
        ArrayList<VideoEntry> videoEntries = new ArrayList<>(1);
        VideoCommonUtils.parseVideoPlaylist(
                reader,
                videoEntries,
                new VideoBuilder(apiKey, secure),
                new SourceSelectorsCompat(
                        new SourceSelector[]{
                                new BandwidthSourceSelector(context),
                                new HighestSourceSelector()},
                        0));
        // Returns null when the response yielded no entries, which handleResult turns into an
        // error.
        return !videoEntries.isEmpty() ? videoEntries.get(0)
                : null;
    }

    @Override
    public void handleResult(int result, Bundle resultData, Object response) {
        VideoEntry video = (VideoEntry) response;
        // An empty result fails with HTTP 500. This differs from the playlist command, where an
        // empty list still succeeds.
        if (video != null) {
            ResultStatus.SUCCESS.writeToBundle(result, resultData);
            resultData.putParcelable(VideoCommandFactory.VIDEO_EXTRA, video);
        } else {
            Log.e(getClass().getName(), "Failed to fetch video");
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SingleVideoCommand.class != o.getClass()) {
            return false;
        }
        SingleVideoCommand other = (SingleVideoCommand) o;
        return secure == other.secure
                && Objects.equals(videoId, other.videoId)
                && Objects.equals(apiKey, other.apiKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoId, apiKey, secure);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(apiKey);
        dest.writeBoolean(secure);
    }
}
