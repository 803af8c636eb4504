package com.zennezo.notification.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.consent.util.IntentActions;
import app.navigation.IntentProvider;

import com.zennezo.ZenneZoConfig;

/**
 * Plays the notification's video in the app: the app's video link with the provider and video id
 * as path segments and the playlist, if any, as a query parameter. Null for a provider the app
 * cannot play or a missing video id.
 */
public final class VideoIntentProvider implements IntentProvider {
    @NonNull
    public final Context context;
    @NonNull
    public final Bundle data;

    public VideoIntentProvider(@NonNull Context context, @NonNull Bundle data) {
        this.context = context;
        this.data = data;
    }

    @Nullable
    @Override
    public Intent createIntent() {
        String provider = data.getString("com.zennezo.notification.video_provider");
        String videoId = data.getString("com.zennezo.notification.video_id");
        if (!ZenneZoConfig.Video.isSupportedProvider(provider) || TextUtils.isEmpty(videoId)) {
            return null;
        }
        Uri.Builder uri = ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS.buildUpon()
                .appendPath(provider)
                .appendPath(videoId);
        String playlistId = data.getString("com.zennezo.notification.video_playlist_id");
        if (!TextUtils.isEmpty(playlistId)) {
            uri.appendQueryParameter("playlist_id", playlistId);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build())
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(IntentActions.EXTRA_SOURCE, UrlIntentProvider.SOURCE_NOTIFICATION);
    }
}
