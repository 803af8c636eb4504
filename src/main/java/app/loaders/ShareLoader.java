/*
 * Fetches a VideoEntry through VideoCommandFactory using the playlist id, provider, share URL and
 * force-refresh flag. parseSuccess wraps the video when the bundle has one. Otherwise it builds a
 * failure Outcome from the status code and message stored under the ResultStatus keys, with an
 * Exception carrying the same message.
 */
package app.loaders;

import app.community.JobSchedulingCommand;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import app.ads2.VideoEntry;
import app.bridge.status.ResultStatus;
import videos.VideoCommandFactory;

public final class ShareLoader extends CommandLoader {

    public final String playlistId;
    public final String provider;
    public final String shareUrl;
    public final boolean forceRefresh;

    public ShareLoader(Context context, String playlistId, String provider, String shareUrl, boolean forceRefresh) {
        super(context);
        this.playlistId = playlistId;
        this.provider = provider;
        this.shareUrl = shareUrl;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return VideoCommandFactory.newVideoCommand(this.playlistId, this.provider, this.shareUrl, this.forceRefresh);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        VideoEntry video = VideoCommandFactory.getVideo(bundle);
        if(video != null) {
            return new Outcome(video);
        }
        // The message can be null if the key is absent, and getInt returns 0 when no status code
        // was stored.
        String string = bundle.getString(ResultStatus.MESSAGE_KEY);
        return new Outcome(bundle.getInt(ResultStatus.STATUS_CODE_KEY), new Exception(string), string);
    }
}
