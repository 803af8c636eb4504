/*
 * Base for screens that report themselves to analytics and host a lifecycle-bound menu and
 * back-button listener. On attach it looks up the tracker, the back-button registry and the parent
 * screen info among its callback hosts. On resume it reports the screen when visible and runs the
 * first-show and shown hooks. Activity-result and permission request state is saved with the
 * instance and restored in onCreate, so a pending request survives recreation. Subclasses override
 * the empty hooks, and may call updateMenuProvider and registerBackButtonListener only while a
 * view exists.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zennezo.ui.BackButtonProvider;
import com.zennezo.utils.ActivityResultHelper;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PermissionRequester;

import analytics.ScreenInfoProvider;
import app.tracking4.TrackingManager;
import analytics.TrackerProvider;
import analytics.TrackingState;
import contracts.RequestPermissionsContract;
import util.Equality;

public abstract class BaseFragment extends Fragment implements ScreenInfoProvider {

    /**
     * Set in onAttach; getTracker dereferences it, so tracking must not run before attach.
     */
    public TrackerProvider navigator;
    public BackButtonProvider backButtonRegistry;
    public ScreenInfoProvider parentCallbacks;
    /**
     * True once onFirstShow has run for the current showing; it is reset in onPause when the menu
     * is hidden and saved across recreation.
     */
    public boolean screenTracked;

    /**
     * Non-null only while a provider is added to the activity for the current view.
     */
    public MenuProvider menuProvider;

    public final ActivityResultHelper activityResultHelper = ActivityResultHelper.create(
            getClass().getName(),
            this,
            this::onHandleActivityResult
    );

    public final PermissionRequester activityResultRegistry;

    /**
     * The permission launcher is registered in the constructor because AndroidX accepts
     * registerForActivityResult only before the fragment is created; results go to
     * onHandlePermissionResult.
     */
    public BaseFragment() {
        String name = getClass().getName();
        PermissionRequester requester =
                new PermissionRequester(name, this, this::onHandlePermissionResult);
        requester.launcher = requester.fragment.registerForActivityResult(
                new RequestPermissionsContract(), requester.resultCallback);
        activityResultRegistry = requester;
    }

    @Override
    public String getScreenName() {
        // Screen info comes from the parent host found on attach; without one, all three getters
        // return null.
        return parentCallbacks != null ? parentCallbacks.getScreenName() : null;
    }

    @Override
    public String getScreenCategory() {
        return parentCallbacks != null ? parentCallbacks.getScreenCategory() : null;
    }

    @Override
    public String getTrackedScreen() {
        return parentCallbacks != null ? parentCallbacks.getTrackedScreen() : null;
    }

    /**
     * Registers {@link BackButtonProvider.OnBackButtonListener} in the lifecycle bound manner.
     */
    public final void registerBackButtonListener(@NonNull FragmentBackButtonListener listener) {
        // Bound to the view lifecycle, so the listener lives only as long as the current view;
        // getViewLifecycleOwner throws when no view exists.
        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            BackButtonListenerRegistrationManager manager =
                    new BackButtonListenerRegistrationManager(lifecycle, backButtonRegistry, listener);
            // A missing BackButtonProvider host is raised here instead of the listener being
            // dropped.
            if (manager.registry == null) {
                throw new IllegalStateException("BackButtonProvider is missing");
            }
            manager.lifecycle.a(manager.lifecycleObserver);
        }
    }

    /**
     * Default null key; trackScreenView compares it with the key of the last tracked screen.
     */
    public String getTrackingKey() {
        return null;
    }

    public String getDisplayName() {
        return getScreenCategory();
    }

    public String getAnalyticsName() {
        return getTrackedScreen();
    }

    public boolean isTrackable() {
        return true;
    }

    public void onFirstShow() {
    }

    public void onScreenShown() {
    }

    public final TrackingManager getTracker() {
        return navigator.getTracker();
    }

    public void onCreateMenuItems(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    }

    public void onPrepareMenu(@NonNull Menu menu) {
    }

    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    public final void updateMenuProvider(boolean screenVisible) {
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // A destroyed view lifecycle can no longer host a provider, so the call is ignored.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (screenVisible) {
            // Repeated visible calls keep the one provider instead of adding the menu twice.
            if (menuProvider == null) {
                menuProvider = new MenuProvider() {
                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                        onCreateMenuItems(menu, inflater);
                    }

                    @Override
                    public void b(@NonNull Menu menu) {
                        BaseFragment.this.onPrepareMenu(menu);
                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        return BaseFragment.this.onMenuItemSelected(menuItem);
                    }
                };
                // With the RESUMED state the activity shows these items only while the view
                // lifecycle is resumed, and drops the provider when that lifecycle is destroyed.
                requireActivity().addMenuProvider(menuProvider, lifecycleOwner, Lifecycle.State.RESUMED);
            }
        } else if (menuProvider != null) {
            // Hiding removes the items at once; clearing the field lets the next visible call add
            // a new provider.
            requireActivity().removeMenuProvider(menuProvider);
            menuProvider = null;
        }
    }

    public final void dispatchActivityResult(int requestCode, @NonNull Intent activityResult) {
        ActivityResultHelper h = activityResultHelper;
        // The helper decides from the request code whether a launch is allowed; otherwise nothing
        // is launched.
        if (h.canLaunch(requestCode)) {
            h.launcher.launch(activityResult, null);
        }
    }

    public void onHandleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onHandlePermissionResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResult) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        navigator = CommonUtils.requireCallback(this, TrackerProvider.class);
        backButtonRegistry = CommonUtils.findCallback(this, BackButtonProvider.class);
        parentCallbacks = CommonUtils.findCallback(this, ScreenInfoProvider.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values onSaveInstanceState wrote; -1 is used when a code key is absent,
        // and a missing permissions key leaves null.
        if (savedInstanceState != null) {
            screenTracked = savedInstanceState.getBoolean(IS_SCREEN_TRACKED);
            activityResultHelper.requestCode =
                    savedInstanceState.getInt(ActivityResultHelper.KEY_REQUEST_CODE, -1);
            activityResultRegistry.requestCode =
                    savedInstanceState.getInt(PermissionRequester.KEY_REQUEST_CODE, -1);
            activityResultRegistry.permissions =
                    savedInstanceState.getStringArray(PermissionRequester.KEY_PERMISSIONS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment paused while its menu is hidden counts as unshown, so its next visible resume
        // runs onFirstShow again.
        if (!isMenuVisible()) {
            screenTracked = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host drops the provider together with the view, so a new view adds a fresh one.
        menuProvider = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreenView();
    }

    /**
     * Indicates whether this fragment is allowed to process events.
     *
     * @return true, if this fragment is on screen
     */
    public boolean isScreenVisible() {
        // A subclass returning false from isTrackable is never reported, even while resumed with a
        // visible menu.
        return isResumed() && isMenuVisible() && isTrackable();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are exactly the ones onCreate restores.
        outState.putBoolean(IS_SCREEN_TRACKED, screenTracked);
        outState.putInt(ActivityResultHelper.KEY_REQUEST_CODE, activityResultHelper.requestCode);
        outState.putInt(PermissionRequester.KEY_REQUEST_CODE, activityResultRegistry.requestCode);
        outState.putStringArray(PermissionRequester.KEY_PERMISSIONS, activityResultRegistry.permissions);
    }

    /**
     * Reports the screen to the tracker while this fragment is visible.
     */
    public final void trackScreenView() {
        if (isScreenVisible()) {
            // The screen is reported on every visible resume; only onFirstShow is limited by
            // screenTracked.
            getTracker().trackScreen(getScreenCategory(), getTrackedScreen());
            if (!screenTracked) {
                onFirstShow();
                screenTracked = true;
            }
            boolean shown;
            {
                // Read after the trackScreen call above. With the default null tracking key,
                // onScreenShown runs when there is no last entry or the entry's key is not equal
                // to null.
                TrackingState.Entry stamp = getTracker().getLastScreen();
                shown = stamp == null || !Equality.areEqual(stamp.key, getTrackingKey());
            }
            if (shown) {
                onScreenShown();
            }
        }
    }

    private static final String IS_SCREEN_TRACKED =
            "com.zennezo.ui.fragment.BaseFragment.IS_SCREEN_TRACKED";

    /**
     * Ties one back-button listener to a lifecycle: the listener is added to the registry on
     * create and removed on destroy, after which every reference is cleared.
     */
    public static final class BackButtonListenerRegistrationManager {
        public BackButtonProvider registry;
        public BackButtonProvider.OnBackButtonListener listener;
        public Lifecycle lifecycle;

        public BackButtonListenerRegistrationManager(
                @NonNull Lifecycle lifecycle,
                @NonNull BackButtonProvider registry,
                @NonNull FragmentBackButtonListener listener) {
            this.lifecycle = lifecycle;
            this.listener = listener;
            this.registry = registry;
        }

        public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                BackButtonProvider r = registry;
                if (r != null) {
                    r.addBackButtonListener(listener);
                }
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // The first destroy clears registry, so a repeated call does nothing.
                BackButtonProvider r = registry;
                if (r != null) {
                    r.removeBackButtonListener(listener);
                    registry = null;
                    listener = null;
                    lifecycle.c(this);
                    lifecycle = null;
                }
            }
        };
    }
}
