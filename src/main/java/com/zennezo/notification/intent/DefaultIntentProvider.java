/*
 * Used when a notification has no more specific target; every tap lands on the start screen.
 */
package com.zennezo.notification.intent;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.navigation.IntentProvider;

import com.zennezo.ui.StartupActivity;

/**
 * Opens the app through its start screen, which routes the notification's extras on.
 */
public final class DefaultIntentProvider implements IntentProvider {
    @NonNull
    public final Context context;

    public DefaultIntentProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Intent createIntent() {
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP drops any screens above
        // an existing start screen.
        return new Intent(context, StartupActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
