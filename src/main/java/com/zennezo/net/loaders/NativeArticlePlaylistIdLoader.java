/*
 * Looks up playlist data for an article URL. onSubmitCommand sends a GetPlaylistIdCommand for the
 * stored account and URL, and onSuccess reads the playlist data and tracking flag from the result
 * Bundle into a Result wrapped in a LoaderResponse.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.GetPlaylistIdCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class NativeArticlePlaylistIdLoader
        extends AbstractExecutorAsyncLoader<NativeArticlePlaylistIdLoader.Result> {
    public final String url;
    public final Account account;

    /**
     * Holder with final fields for the two values read in onSuccess. The array reference is stored
     * and returned as given, so every holder of it sees changes made through any other.
     */
    public static class Result {
        @NonNull
        public final String[] playlistData;
        public final boolean trackingAllowed;

        public Result(@NonNull String[] playlistData, boolean trackingAllowed) {
            this.playlistData = playlistData;
            this.trackingAllowed = trackingAllowed;
        }

        @NonNull
        public String[] getPlaylistData() {
            return playlistData;
        }

        public boolean isTrackingAllowed() {
            return trackingAllowed;
        }
    }

    public NativeArticlePlaylistIdLoader(@NonNull Context context,
                                         @Nullable Account account,
                                         @NonNull String url) {
        super(context);
        this.account = account;
        this.url = url;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetPlaylistIdCommand(account, url);
    }

    @NonNull
    @Override
    public LoaderResponse<Result> onSuccess(@NonNull Bundle data) {
        // Both values come from the same result Bundle through GetPlaylistIdCommand's static
        // readers.
        Result result = new Result(
                GetPlaylistIdCommand.getPlaylistData(data),
                GetPlaylistIdCommand.isTrackingAllowed(data));
        return new LoaderResponse<>(result);
    }
}
