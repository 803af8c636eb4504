/*
 * Picks an IntentProvider from notification extras. A Video type wins first, then a non-empty
 * target URL, and otherwise the caller's flag chooses between a new default provider and a shared
 * null provider.
 */
package com.zennezo.notification.intent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.navigation.IntentProvider;
import app.navigation.NullIntentProvider;

public final class IntentProviderFactory {
    @NonNull
    public static IntentProvider getIntentProvider(@NonNull Context context,
                                                   @Nullable Bundle data, boolean createDefault) {
        if (data != null) {
            String type = data.getString(
                    "com.zennezo.notification.type");
            // Handle video notifications.
            if (type != null && type.equals("Video")) {
                return new VideoIntentProvider(context, data);
            }
            String targetUrl = data.getString(
                    "com.zennezo.notification.target_url");
            // TextUtils.isEmpty treats both a missing key (null) and an empty string as no URL.
            if (!TextUtils.isEmpty(targetUrl)) {
                return new UrlIntentProvider(context, targetUrl);
            }
        }
        // A null bundle also reaches this line, so the result is never null.
        return createDefault ? new DefaultIntentProvider(context) : NullIntentProvider.NULL_INSTANCE;
    }
}
