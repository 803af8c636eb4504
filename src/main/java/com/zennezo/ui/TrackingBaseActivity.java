/*
 * Base activity that reports a screen view to analytics on every resume where shouldTrackScreen
 * allows it. On the first such resume it calls onFirstResume once. The flag for that is kept in
 * saved state, so recreating the activity does not call it again. It also builds an
 * ActivityResultHelper and saves and restores the helper's request code around recreation.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zennezo.utils.ActivityResultHelper;

import analytics.AnalyticsTracker;
import analytics.ReferrerSource;
import analytics.TrackableScreen;

public abstract class TrackingBaseActivity extends AppCompatActivity
        implements TrackableScreen,
        androidx.lifecycle.s_2,
        ReferrerSource {

    public boolean screenTracked;
    public AnalyticsTracker analytics;

    /**
     * Built in the field initializer, so it exists before onCreate restores its request code.
     */
    public final ActivityResultHelper resultDispatcher =
            ActivityResultHelper.register(getClass().getName(), this, this::onActivityResultReceived);

    protected TrackingBaseActivity() {
    }

    @Nullable
    @Override
    public String getScreenCategory() {
        return null;
    }

    @NonNull
    public final AnalyticsTracker getAnalytics() {
        // Fetched on first use from the application context and kept after that.
        if (analytics == null) {
            analytics = AnalyticsTracker.getInstance(getApplicationContext());
        }
        return analytics;
    }

    public final void dispatchActivityResult(int requestCode, @Nullable Intent data) {
        ActivityResultHelper dispatcher = resultDispatcher;
        // A request code the helper cannot handle is dropped without launching anything.
        if (dispatcher.canHandle(requestCode)) {
            dispatcher.launcher.launch(data, null);
        }
    }

    /**
     * Receives the results of activities started through {@link #dispatchActivityResult}.
     */
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            screenTracked = savedInstanceState.getBoolean(
                    "com.zennezo.ui.TrackingBaseActivity.IS_SCREEN_TRACKED"
            );
            // Becomes -1 when the saved state has no request code.
            resultDispatcher.requestCode =
                    savedInstanceState.getInt(ActivityResultHelper.STATE_REQUEST_CODE, -1);
        }
    }

    @Nullable
    @Override
    public String getTrackingReferrer() {
        return null;
    }


    /**
     * Whether the screen should be tracked when the activity gets resumed.
     *
     * @see #getScreenName()
     */
    public boolean shouldTrackScreen() {
        return true;
    }

    /**
     * Returns the screen name for this activity
     */
    @Nullable
    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Called only when activities screen get resumed at the first time after creation
     */
    public void onFirstResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this returns false, neither the screen view nor onFirstResume happens.
        if (shouldTrackScreen()) {
            getAnalytics().trackScreen(getScreenName(), getScreenCategory());
            // The flag is set only after onFirstResume has returned.
            if (!screenTracked) {
                onFirstResume();
                screenTracked = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(
                "com.zennezo.ui.TrackingBaseActivity.IS_SCREEN_TRACKED",
                screenTracked
        );
        outState.putInt(ActivityResultHelper.STATE_REQUEST_CODE, resultDispatcher.requestCode);
    }
}
