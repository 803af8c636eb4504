/*
 * Loads a video playlist from three strings and an ssl flag, and the mode picks the route. Mode 0
 * goes through VideoCommandFactory both to build the command and to read the list back. Any other
 * mode builds a VideoPlaylistCommand directly and reads a TypedListParcel stored under
 * VIDEO_PLAYLIST_KEY. createCommand and parseSuccess switch on the same mode, so the reader always
 * matches the command that wrote the bundle.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.helpers.AppHelpers;
import videos.VideoCommandFactory;
import videos.VideoPlaylistCommand;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class ArticleContentLoader extends CommandLoader {
    public final String key;
    public final int mode;
    public final String name;
    public final boolean ssl;
    public final String value;

    public ArticleContentLoader(Context context, String str, String str2, String str3, boolean z, int i) {
        super(context);
        this.mode = i;
        this.key = str;
        this.name = str2;
        this.value = str3;
        this.ssl = z;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Every mode except 0, such as 1 or -1, takes the default branch.
        switch (this.mode) {
            case 0:
                return VideoCommandFactory.newPlaylistCommand(this.key, this.name, this.value, this.ssl);
            default:
                return new VideoPlaylistCommand(this.key, this.name, this.value, this.ssl);
        }
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        // This mirrors the switch in createCommand, and the two must change together.
        switch (this.mode) {
            case 0:
                return new Outcome(VideoCommandFactory.getVideoList(bundle));
            default:
                return new Outcome(AppHelpers.getParcelableCompat(bundle, VideoPlaylistCommand.VIDEO_PLAYLIST_KEY, TypedListParcel.class));
        }
    }
}
