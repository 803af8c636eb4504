/*
 * Wraps the JW player's single-video command. run executes videos.SingleVideoCommand, pulls its
 * VideoEntry out of the result, converts it through toEntry with this command's tracking flag, and
 * stores it back in the same bundle, keeping the player's status.
 */
package com.zennezo.net.commands.videos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.VideoEntry;

import videos.SingleVideoCommand;

/**
 * One JW player video: fetched by the player's single-video command, and handed on as the feed's
 * entry under VideoCommandFactory.VIDEO_KEY with that command's status.
 */
public final class JwPlayerVideoCommand extends ProviderVideoCommand {

    public static final Parcelable.Creator<JwPlayerVideoCommand> CREATOR =
            new Parcelable.Creator<JwPlayerVideoCommand>() {
                @Override
                public JwPlayerVideoCommand createFromParcel(Parcel source) {
                    return new JwPlayerVideoCommand(source);
                }

                @Override
                public JwPlayerVideoCommand[] newArray(int size) {
                    return new JwPlayerVideoCommand[size];
                }
            };

    public JwPlayerVideoCommand(@NonNull String videoId, @Nullable String contentUri, boolean trackingAllowed) {
        super(videoId, contentUri, trackingAllowed);
    }

    public JwPlayerVideoCommand(@NonNull Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public Bundle run() {
        // The player's bundle is reused as this command's result rather than copied into a new
        // one.
        Bundle result = new SingleVideoCommand(id, contentUri, false).execute(getContext(), null);
        VideoEntry video = videos.VideoCommandFactory.getVideo(result);
        // When no video is found, VIDEO_KEY is left out and only the player's status explains why.
        if (video != null) {
            // This package's VIDEO_KEY, not the videos package's, so the converted entry sits next
            // to the original.
            result.putParcelable(VideoCommandFactory.VIDEO_KEY, toEntry(video));
        }
        return result;
    }
}
