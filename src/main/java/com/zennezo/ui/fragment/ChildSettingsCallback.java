/*
 * Turns the outcome of child profile loaders into UI and analytics updates for a
 * ChildDetailFragment. The loader id tells which change ran. onLoaderRemoved shows progress and
 * disables the fields. For id 5 it also sets willRemoveProfile on the host
 * ProfileSettingsFragment. onResult sends a per-id event on success and clears that flag for id 5.
 * It ends by hiding progress and enabling the fields again.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;

import android.content.Context;

import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.SyncResult2;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;

public final class ChildSettingsCallback extends ChildUpdateLoaderBase {
    
    public final ChildDetailFragment settingsFragment;
    
    public ChildSettingsCallback(ChildDetailFragment settingsFragment, Context context, androidx.loader.app.LoaderManager loaderManager) {
        super(context, loaderManager);
        this.settingsFragment = settingsFragment;
    }
    
    @Override
    public final void onResult(Loader loader, SyncResult2 result) {
        // Success needs a non-null result whose value is Boolean.TRUE, so a null value or FALSE
        // both count as failure.
        boolean success = result != null && Boolean.TRUE.equals(result.value);
        int loaderId = loader.getId();
        ChildDetailFragment settingsFragment = this.settingsFragment;
        if (success) {
            // Ids 0, 1, 2 and 5 each send their own event; any other id sends none.
            switch (loaderId) {
                case 0: {
                    TrackingManager tracker = settingsFragment.getTracker();
                    tracker.dispatchEvent(null, "Personalize_baby_name",
                            tracker.buildScreenParams("Update_profile", "Settings"));
                    break;
                }
                case 1: {
                    TrackingManager tracker = settingsFragment.getTracker();
                    tracker.dispatchEvent(null, "Personalize_baby_gender",
                            tracker.buildScreenParams("Update_profile", "Settings"));
                    break;
                }
                case 2: {
                    TrackingManager tracker = settingsFragment.getTracker();
                    tracker.dispatchEvent(null, "Update_baby_birthday",
                            tracker.buildScreenParams("Update_profile", "Settings"));
                    break;
                }
                case 5: {
                    TrackingManager tracker = settingsFragment.getTracker();
                    tracker.dispatchEvent(null, "Remove_child",
                            tracker.buildScreenParams("Update_profile", "Settings"));
                    break;
                }
            }
        }
        // Id 5 is the removal case, and the cast requires the child fragment's host to be a
        // ProfileSettingsFragment, or it throws ClassCastException.
        if (loaderId == 5) {
            ProfileSettingsFragment masterFragment = (ProfileSettingsFragment) settingsFragment.host;
            masterFragment.willRemoveProfile = false;
            // The host reloads only when the removal succeeded, but its pending-removal flag is
            // cleared either way.
            if (success) {
                masterFragment.onRefresh();
            }
        }
        // A successful removal skips the visibility animation; every other outcome animates with
        // the success flag.
        if (loaderId != 5) {
            settingsFragment.animateVisibility(success);
        } else if (!success) {
            settingsFragment.animateVisibility(success);
        }
        // Runs for every result, undoing what onLoaderRemoved set up.
        settingsFragment.setProgressVisible(false);
        settingsFragment.setFieldsEnabled(true);
    }
    
    @Override
    public final void onLoaderRemoved(int loaderId) {
        ChildDetailFragment settingsFragment = this.settingsFragment;
        settingsFragment.setProgressVisible(true);
        settingsFragment.setFieldsEnabled(false);
        // This flag stays set until onResult receives a result for loader 5.
        if (loaderId == 5) {
            ((ProfileSettingsFragment) settingsFragment.host).willRemoveProfile = true;
        }
    }
}
