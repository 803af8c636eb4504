/*
 * Fetches the video playlist for one week, optionally scoped to an account, through a
 * GetWeeklyPlaylistCommand. onSuccess takes both the video article and the list of videos from the
 * returned Bundle and combines them into one DeepLinkWeeklyVideosEntry.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.videos.GetWeeklyPlaylistCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.ArrayList;

public class WeeklyPlaylistLoader extends AbstractExecutorAsyncLoader<DeepLinkWeeklyVideosEntry> {

    /**
     * May be null, as the constructor allows, and is passed to the command unchanged.
     */
    public final Account account;
    public final int week;

    public WeeklyPlaylistLoader(@NonNull Context context, @Nullable Account account, int week) {
        super(context);
        this.account = account;
        this.week = week;
    }

    @NonNull
    @Override
    public LoaderResponse<DeepLinkWeeklyVideosEntry> onSuccess(@NonNull Bundle data) {
        NativeArticle video = GetWeeklyPlaylistCommand.getVideoArticle(data);
        ArrayList entries = GetWeeklyPlaylistCommand.getVideos(data);
        // Neither value is checked, so the entry is built and returned as a success even if one or
        // both are missing.
        return new LoaderResponse<>(new DeepLinkWeeklyVideosEntry(video, entries));
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetWeeklyPlaylistCommand(account, week);
    }
}
