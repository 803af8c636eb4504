package com.zennezo.notification.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.consent.util.IntentActions;
import app.navigation.IntentProvider;

/**
 * Views the notification's target URL: in the app when one of its screens takes the link, else in
 * another app that can show it. Null when nothing can.
 */
public final class UrlIntentProvider implements IntentProvider {
    public static final String SOURCE_NOTIFICATION = "notification";

    @NonNull
    public final Context context;
    @NonNull
    public final String url;

    public UrlIntentProvider(@NonNull Context context, @NonNull String url) {
        this.context = context;
        this.url = url;
    }

    @Nullable
    @Override
    public Intent createIntent() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(IntentActions.EXTRA_SOURCE, SOURCE_NOTIFICATION);
        if (intent.resolveActivity(pm) != null) {
            return intent;
        }
        intent.setPackage(null);
        intent.removeExtra(IntentActions.EXTRA_SOURCE);
        return intent.resolveActivity(pm) != null ? intent : null;
    }
}
