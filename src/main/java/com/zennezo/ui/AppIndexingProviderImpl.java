/*
 * Starts and ends Firebase user-action indexing in step with an activity's or a fragment view's
 * lifecycle. A factory method builds the provider and registers its lifecycle observer. On create,
 * the observer fetches FirebaseUserActions when Play Services are available; on pause and resume,
 * it flips the shared resumed flag. startIndexing and stopIndexing always record the current
 * action, but they call Firebase only while resumed and while an instance exists, so an action set
 * while paused starts on the next resume.
 */
package com.zennezo.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.ui.AppIndexingProvider;
import app.core.utils.google.PlayServicesUtils;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;

public final class AppIndexingProviderImpl implements AppIndexingProvider {

    public final Context context;

    @Nullable
    public FirebaseUserActions userActions;

    /**
     * Set only by the observer; while false, start and end calls only update currentAction.
     */
    public boolean resumed;

    @Nullable
    public Action currentAction;

    public AppIndexingProviderImpl(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static AppIndexingProviderImpl forActivity(@NonNull AppCompatActivity activity) {
        AppIndexingProviderImpl impl = new AppIndexingProviderImpl(activity);
        activity.getLifecycle().addObserver(impl.lifecycleObserver);
        return impl;
    }

    @NonNull
    public static AppIndexingProviderImpl forFragment(@NonNull Fragment fragment) {
        Context context = fragment.requireContext();
        // The fragment's view lifecycle is used, so this must be called once the view exists, and
        // indexing then follows the view rather than the fragment.
        LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
        AppIndexingProviderImpl impl = new AppIndexingProviderImpl(context);
        // Adding an observer to a lifecycle that is already past CREATED replays the missed
        // events, so onCreate still fetches userActions.
        lifecycleOwner.getLifecycle().addObserver(impl.lifecycleObserver);
        return impl;
    }

    @Override
    public void stopIndexing(@NonNull Action action) {
        this.currentAction = null;
        if (userActions != null && resumed) {
            String message = "stopIndexing: " + action;
            userActions.end(action);
        }
    }

    @Override
    public void startIndexing(@NonNull Action action) {
        this.currentAction = action;
        if (userActions != null && resumed) {
            String message = "startIndexing: " + action;
            userActions.start(action);
        }
    }

    public final LifecycleObserver lifecycleObserver =  new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            if (PlayServicesUtils.isAvailable(context)) {
                // Stays null when Play Services are missing, and every later Firebase call is then
                // skipped.
                userActions = FirebaseUserActions.getInstance(context);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            Action action = currentAction;
            if (action != null) {
                stopIndexing(action);
            }
            // stopIndexing clears currentAction, so the saved action is put back here; onResume
            // then restarts the same action.
            currentAction = action;
            resumed = false;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            resumed = true;
            if (currentAction != null) {
                startIndexing(currentAction);
            }
        }
    };
}
