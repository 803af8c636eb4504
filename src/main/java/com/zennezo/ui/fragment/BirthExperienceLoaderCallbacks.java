/*
 * Handles loader callbacks for the report-birth screen. When loader 0 delivers, it resets the host
 * ProfileSettingsFragment's onListLoaded flag. On a successful result it also stores the loader's
 * updated child in the host and dispatches a Report_birth tracking event carrying the birth
 * experience, server id and preferences key. onLoaderRemoved is the counterpart: it sets that flag
 * for loader 0, shows progress and blocks inputs. onResult undoes the progress and input state for
 * every loader id. Both methods cast the fragment's host to ProfileSettingsFragment, so the host
 * must be one.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.loader.app.LoaderManager;
import app.ads2.Child;
import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.ChildUpsertLoader;
import app.loaders2.SyncResult2;
import app.taskloader.Loader;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

public final class BirthExperienceLoaderCallbacks extends ChildUpdateLoaderBase {
    public final ReportBirthFragment fragment;

    public BirthExperienceLoaderCallbacks(
            @NonNull ReportBirthFragment fragment,
            @NonNull Context context,
            @NonNull LoaderManager loaderManager) {
        super(context, loaderManager);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(@NonNull Loader loader, @Nullable SyncResult2 result) {
        // A result counts as success only when it is non-null and its value equals Boolean.TRUE; a
        // null value, FALSE or a value of another type all count as failure.
        boolean success = result != null && Boolean.TRUE.equals(result.value);
        int id = loader.getId();
        final ReportBirthFragment fragment = this.fragment;
        switch (id) {
            case 0: {
                ProfileSettingsFragment profileFragment = ((ProfileSettingsFragment) fragment.host);
                profileFragment.onListLoaded = false;
                // Loader id 0 must be a ChildUpsertLoader, or this cast throws ClassCastException.
                ChildUpsertLoader birthLoader = (ChildUpsertLoader) loader;
                Child newChild = birthLoader.updated;
                // Updating is cleared whether or not the upsert succeeded; the host's child is
                // replaced by the loader's child only on success.
                if (success) {
                    profileFragment.setChild(newChild);
                    String experienceEventLabel;
                    // Maps the stored birth experience code onto an event label, for example code
                    // 2 becomes C_section; any code outside 1 to 6 leaves the label null.
                    switch (newChild.birthExperience) {
                        case 1: {
                            experienceEventLabel = "Vaginal_birth";
                            break;
                        }
                        case 2: {
                            experienceEventLabel = "C_section";
                            break;
                        }
                        case 3: {
                            experienceEventLabel = "VBAC";
                            break;
                        }
                        case 4: {
                            experienceEventLabel = "Partner_gave_birth";
                            break;
                        }
                        case 5: {
                            experienceEventLabel = "Adopted";
                            break;
                        }
                        case 6: {
                            experienceEventLabel = "Used_surrogate";
                            break;
                        }
                        default: {
                            experienceEventLabel = null;
                        }
                    }
                    TrackingManager tracker = fragment.getTracker();
                    long serverId = newChild.serverId;
                    // The fragment's preferences key is reported as the Initial_place parameter.
                    String initialPlace = fragment.getPreferencesKey();
                    LinkedHashMap params = tracker.buildScreenParams(
                            "Update_profile",
                            "Settings"
                    );
                    TrackingHelper.putIfNotEmpty(
                            "Birth_experience",
                            experienceEventLabel,
                            params
                    );
                    TrackingHelper.putIfNotEmpty(
                            "Preg_id",
                            String.valueOf(serverId),
                            params
                    );
                    TrackingHelper.putIfNotEmpty(
                            "Initial_place",
                            initialPlace,
                            params
                    );
                    tracker.dispatchEvent(
                            null,
                            "Report_birth",
                            params
                    );
                }
                break;
            }
        }
        // These run for every loader id, successful or not, reversing what onLoaderRemoved sets.
        fragment.setProgressVisible(false);
        fragment.setInputsReady(true);
        if (!success) {
            // Reached only on failure, so animateVisibility always receives false here.
            fragment.animateVisibility(success);
        }
    }

    @Override
    public final void onLoaderRemoved(int id) {
        final ReportBirthFragment fragment = this.fragment;
        switch (id) {
            case 0: {
                ((ProfileSettingsFragment) fragment.host).onListLoaded = true;
                break;
            }
        }
        // For every id, shows progress and disables inputs until onResult reverses both.
        fragment.setProgressVisible(true);
        fragment.setInputsReady(false);
    }
}
