/*
 * Kept so an IGN video can still be written to and read from a parcel like the other provider
 * commands, though running it only yields the error.
 */
package com.zennezo.net.commands.videos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One IGN video. The app plays only the JW player's videos, so the request ends in an error
 * naming the provider.
 */
public final class IgnVideoCommand extends ProviderVideoCommand {

    public static final Parcelable.Creator<IgnVideoCommand> CREATOR =
            new Parcelable.Creator<IgnVideoCommand>() {
                @Override
                public IgnVideoCommand createFromParcel(Parcel source) {
                    return new IgnVideoCommand(source);
                }

                @Override
                public IgnVideoCommand[] newArray(int size) {
                    return new IgnVideoCommand[size];
                }
            };

    public IgnVideoCommand(@NonNull String id, @Nullable String contentUri, boolean trackingAllowed) {
        super(id, contentUri, trackingAllowed);
    }

    public IgnVideoCommand(@NonNull Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public Bundle run() {
        // Gives the same 501 status and provider message as IgnPlaylistCommand, so a video and a
        // playlist fail alike.
        return unsupported("ign");
    }
}
