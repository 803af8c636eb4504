/*
 * Bridges the JW player's playlist command to the feed's model. run executes
 * videos.JwPlaylistCommand and takes its result bundle, reads the VideoEntry list from it, and
 * converts each entry through toEntry with this command's tracking flag. It then adds the
 * converted list back into the same bundle, so the player's status and other keys pass through
 * untouched.
 */
package com.zennezo.net.commands.videos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

import app.ads2.VideoEntry;

import java.util.ArrayList;
import java.util.List;

import videos.JwPlaylistCommand;

/**
 * One JW player playlist: fetched by the player's playlist command, and handed on as the feed's
 * entries under VideoCommandFactory.VIDEOS_KEY, in playlist order, with that command's status.
 */
public final class JwPlayerPlaylistCommand extends ProviderVideoCommand {

    public static final Parcelable.Creator<JwPlayerPlaylistCommand> CREATOR =
            new Parcelable.Creator<JwPlayerPlaylistCommand>() {
                @Override
                public JwPlayerPlaylistCommand createFromParcel(Parcel source) {
                    return new JwPlayerPlaylistCommand(source);
                }

                @Override
                public JwPlayerPlaylistCommand[] newArray(int size) {
                    return new JwPlayerPlaylistCommand[size];
                }
            };

    public JwPlayerPlaylistCommand(@NonNull String playlistId, @Nullable String contentUri, boolean trackingAllowed) {
        super(playlistId, contentUri, trackingAllowed);
    }

    public JwPlayerPlaylistCommand(@NonNull Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public Bundle run() {
        // Only the id and content URI are handed on. The returned bundle becomes this command's
        // result.
        Bundle result = new JwPlaylistCommand(id, contentUri, false).execute(getContext(), null);
        List<VideoEntry> playlist = videos.VideoCommandFactory.getVideoList(result);
        // With no list in the result, VIDEOS_KEY stays unset and only the player's own keys and
        // status remain.
        if (playlist != null) {
            // Entries keep playlist order: a playlist of three videos gives three entries at the
            // same positions.
            ArrayList<PregnancyFeed.VideoEntry> entries = new ArrayList<>(playlist.size());
            for (VideoEntry video : playlist) {
                entries.add(toEntry(video));
            }
            // Uses this package's VideoCommandFactory key, not the videos package's, so both lists
            // sit side by side.
            result.putParcelableArrayList(VideoCommandFactory.VIDEOS_KEY, entries);
        }
        return result;
    }
}
