/*
 * Fetches one playlist by id from the v2/playlists endpoint and stores its entries as a parcelable
 * list under VIDEOS_EXTRA. Entries are built through a VideoBuilder that carries the api key and
 * secure flag. Sources are chosen by a bandwidth-based selector, then a highest-quality selector.
 * The three fields identify a request: they drive equals and hashCode and are parcelled in one
 * fixed order.
 */
package videos;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.zennezo.utils.BandwidthSourceSelector;
import com.zennezo.utils.HighestSourceSelector;
import com.zennezo.utils.SourceSelector;
import com.zennezo.utils.SourceSelectorsCompat;

import java.util.ArrayList;
import java.util.Objects;

import app.ads2.VideoEntry;

import okhttp3.Request;

import app.media.parcel.MediaParcelCreator;
import P1.VideoCommonUtils;
import app.bridge.status.ResultStatus;

public final class JwPlaylistCommand extends BaseVideoCommand {
    public static final Parcelable.Creator<JwPlaylistCommand> CREATOR = new MediaParcelCreator(5);
    public final String playlistId;
    public final String apiKey;
    public final boolean secure;

    /**
     * Reads in the order writeToParcel writes: playlist id, api key, then secure as an int, where
     * nonzero means true.
     */
    public JwPlaylistCommand(Parcel in) {
        playlistId = in.readString();
        apiKey = in.readString();
        secure = in.readInt() != 0;
    }

    public JwPlaylistCommand(String playlistId, String apiKey, boolean secure) {
        this.playlistId = playlistId;
        this.apiKey = apiKey;
        this.secure = secure;
    }

    @Override
    public void appendJsonParams(Uri.Builder uri, Request.Builder requestBuilder) {
        // The fixed prefix is appended already encoded, while appendPath encodes the id as one
        // segment; for id "abc" the URL ends in v2/playlists/abc.
        uri.appendEncodedPath("v2/playlists").appendPath(playlistId);
        requestBuilder.url(uri.toString());
    }

    @Override
    public Object parseResponse(JsonReader reader) {
        ArrayList<VideoEntry> videoEntries = new ArrayList<>();
        VideoCommonUtils.parseVideoPlaylist(
                reader,
                videoEntries,
                new VideoBuilder(apiKey, secure),
                new SourceSelectorsCompat(
                        new SourceSelector[]{
                                new BandwidthSourceSelector(context),
                                new HighestSourceSelector()},
                        0));
        // Each entry's priority becomes its position in the parsed list: the first video gets 0,
        // the second 1, and so on.
        final int size = videoEntries.size();
        for (int i = 0; i < size; ++i) {
            VideoEntry videoEntry = videoEntries.get(i);
            videoEntry.priority = i;
        }
        return videoEntries;
    }

    @Override
    public void handleResult(int result, Bundle resultData, Object response) {
        // The cast holds because parseResponse returns an ArrayList of VideoEntry. An empty
        // playlist still counts as success.
        ArrayList<VideoEntry> videoEntries = (ArrayList<VideoEntry>) response;
        resultData.putParcelableArrayList(VideoCommandFactory.VIDEOS_EXTRA, videoEntries);
        ResultStatus.SUCCESS.writeToBundle(result, resultData);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || JwPlaylistCommand.class != o.getClass()) {
            return false;
        }
        JwPlaylistCommand other = (JwPlaylistCommand) o;
        return Objects.equals(playlistId, other.playlistId)
                && Objects.equals(apiKey, other.apiKey)
                && secure == other.secure;
    }

    @Override
    public int hashCode() {
        return Objects.hash(playlistId, apiKey, secure);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playlistId);
        dest.writeString(apiKey);
        dest.writeBoolean(secure);
    }
}
