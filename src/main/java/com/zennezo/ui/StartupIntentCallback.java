/*
 * Forwards only the first result Intent to StartupActivity as request 1 and marks it handled, so
 * later deliveries are ignored.
 */
package com.zennezo.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import app.background.AuthLoaderCallbacks;
import loader2.LoaderManager2;

public final class StartupIntentCallback extends AuthLoaderCallbacks {
    public final StartupActivity activity;

    public StartupIntentCallback(@NonNull StartupActivity activity, @NonNull StartupActivity hostActivity, @NonNull LoaderManager2 loaderMgr) {
        // hostActivity and loaderMgr go to the superclass with id 0; activity is the one that
        // receives results.
        super(hostActivity, loaderMgr, 0);
        this.activity = activity;
    }

    @Override
    public final void handleIntent(final Intent intent) {
        StartupActivity a = this.activity;
        // -1 means no result yet. Setting 1 before dispatching stops a second call from
        // dispatching again, and the intent gains FLAG_ACTIVITY_NO_ANIMATION.
        if (a.requestCode == -1) {
            a.requestCode = 1;
            a.dispatchActivityResult(1, intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
    }
}
