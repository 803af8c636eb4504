/*
 * Handles the save of a child record for ActivePregnancyFragment. It drives that fragment's
 * progress indicator and enabled state, then reports the outcome. onLoaderRemoved shows progress
 * and clears host.loaded, and onResult hides progress and sets loaded again; each calls
 * updateEnabledState only when the flag actually flips. On success it sends two tracking events
 * and passes the updated child to the owning ProfileSettingsFragment. On failure it calls
 * animateVisibility with false.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import app.taskloader.Loader;

import app.ads2.Child;
import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.ChildUpsertLoader;
import app.loaders2.SyncResult2;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PregnancySaveCallback extends ChildUpdateLoaderBase {
    /**
     * The host's own host field is cast to ProfileSettingsFragment in both callbacks, so this
     * callback works only when the pregnancy fragment is hosted by one; any other host throws
     * ClassCastException.
     */
    public final ActivePregnancyFragment host;

    public PregnancySaveCallback(@NonNull ActivePregnancyFragment fragment,
                                 @NonNull Context context,
                                 @NonNull LoaderManager loaderManager) {
        super(context, loaderManager);
        this.host = fragment;
    }

    @Override
    public final void onLoaderRemoved(int id) {
        ActivePregnancyFragment host = this.host;
        // Only loader id 0 marks the parent's list as loaded.
        if (id == 0) {
            ((ProfileSettingsFragment) host.host).onListLoaded = true;
        }
        host.setProgressVisible(true);
        // The guard keeps updateEnabledState from running when loaded was already false.
        if (host.loaded) {
            host.loaded = false;
            host.updateEnabledState();
        }
    }

    @Override
    public final void onResult(@NonNull Loader loader, @Nullable SyncResult2 result) {
        // Success needs a non-null result whose value is Boolean.TRUE; a null result, a null value
        // or false all take the failure branch.
        boolean success = result != null && Boolean.TRUE.equals(result.value);
        ActivePregnancyFragment host = this.host;
        host.setProgressVisible(false);
        if (!host.loaded) {
            host.loaded = true;
            host.updateEnabledState();
        }
        if (success) {
            TrackingManager tracker = host.getTracker();
            String captureTypeUsed = host.dueDateCaptureType;
            LinkedHashMap<String, String> params = tracker.buildScreenParams("Update_profile", "Settings");
            TrackingHelper.putIfNotEmpty("Capture_type", captureTypeUsed, params);
            tracker.dispatchEvent(null, "Due_date_capture", params);

            // The success path casts the loader, so it expects a ChildUpsertLoader and reads the
            // child it stored in updated.
            ChildUpsertLoader l = (ChildUpsertLoader) loader;
            Child child = l.updated;

            // The single-element array feeds %1$s; for a preferences key "k" the tactic becomes
            // "add_active_pregnancy_k".
            Object[] args = {host.getPreferencesKey()};
            long localId = child.localId;
            String serverUid = child.serverUid;

            // This map is built separately from params, with the two screen names in the opposite
            // order.
            Map<String, String> viewScreenParams = tracker.buildScreenParams(
                    "Settings", "Update_profile");
            viewScreenParams.put("internal_tactic",
                    String.format(Locale.US, "add_active_pregnancy_%1$s", args));
            Map<String, String> pageParams = new LinkedHashMap<>();
            pageParams.put("Child_local_id", String.valueOf(localId));
            pageParams.put("Preg_id", serverUid);
            tracker.sendSnowplowEvent("Pregnancy_saved_tap", viewScreenParams, pageParams);

            ((ProfileSettingsFragment) host.host).onEntrySelected(child);
        } else {
            // success is always false in this branch, so animateVisibility always receives false
            // here.
            host.animateVisibility(success);
        }
    }
}
