/*
 * A parcelable command whose run never contacts a server. It returns the shared unsupported
 * bundle: an error status with HTTP 501, a message naming ign, and no video entries.
 */
package com.zennezo.net.commands.videos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One IGN playlist. The app plays only the JW player's videos, so the request ends in an error
 * naming the provider.
 */
public final class IgnPlaylistCommand extends ProviderVideoCommand {

    /**
     * Rebuilds through the Parcel constructor, which reads id, content URI and tracking flag in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<IgnPlaylistCommand> CREATOR =
            new Parcelable.Creator<IgnPlaylistCommand>() {
                @Override
                public IgnPlaylistCommand createFromParcel(Parcel source) {
                    return new IgnPlaylistCommand(source);
                }

                @Override
                public IgnPlaylistCommand[] newArray(int size) {
                    return new IgnPlaylistCommand[size];
                }
            };

    public IgnPlaylistCommand(@NonNull String id, @Nullable String contentUri, boolean trackingAllowed) {
        super(id, contentUri, trackingAllowed);
    }

    public IgnPlaylistCommand(@NonNull Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public Bundle run() {
        return unsupported("ign");
    }
}
