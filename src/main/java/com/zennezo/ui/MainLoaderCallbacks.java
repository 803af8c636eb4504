/*
 * Loader callbacks whose behaviour is chosen by the loaderId given at construction; the switch
 * reads that field, not the id of the loader passed in. Mode 0 creates a BooleanLoader for id 0
 * and ignores its result. Any other mode creates an AccountSyncLoader for id 2 from the child and
 * fallback-mode arguments, schedules a message on the activity handler and disables the profile
 * button. When that load finishes, it removes pending code 8 messages, enables the button again
 * and destroys the loader.
 */
package com.zennezo.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ads2.Child;
import app.helpers.AppHelpers;
import app.loaders2.AccountSyncLoader;

import com.zennezo.utils.BooleanLoader;

public final class MainLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
    }

    @Override
    public final void onLoadFinished(@NonNull Loader loader, Object o) {
        switch (loaderId) {
            case 0:
                // The loaded value is read but not used in this mode.
                Boolean reset = (Boolean) o;
                break;
            default:
                Boolean forceReload = (Boolean) o;
                final MainActivity a = activity;
                // Clear scheduled sync
                if (a.handler.enabled) {
                    // Removes any still-pending messages with code 8 from the activity handler,
                    // and only while that handler is enabled.
                    a.handler.removeMessages(8);
                }
                // Re-enable the button
                if (a.profileController != null) {
                    a.profileController.setButtonEnabled(true);
                }

                // Destroying the loader by its own id means a later request starts a new sync
                // instead of receiving this result again.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(a), loader.getId());
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (loaderId) {
            case 0:
                // Only id 0 gets a loader in this mode; any other id gets null.
                return (id == 0) ?
                        new BooleanLoader(activity, 0) :
                        null;
            default:
                final Loader loader;
                if (id == 2) {
                    // args must be present for id 2, since getInt is called on it. A missing
                    // fallback mode reads as -1.
                    final Child activeChild = AppHelpers.getParcelableCompat(
                            args, MainActivity.ACTIVE_CHILD_EXTRA, Child.class);
                    final int fallbackMode =
                            args.getInt(MainActivity.FALLBACK_MODE_EXTRA, -1);

                    final MainActivity a = activity;
                    // Schedule forced sync
                    a.handler.sendHealthModeMessage(activeChild, fallbackMode);
                    // Disable the button
                    if (a.profileController != null) {
                        // The button stays disabled until onLoadFinished in the same mode enables
                        // it again.
                        a.profileController.setButtonEnabled(false);
                    }

                    // The sync writes the profile of the signed-in account.
                    loader = new AccountSyncLoader(a, a.getAccount(), activeChild, fallbackMode);
                } else {
                    loader = null;
                }
                return loader;
        }
    }

    public final int loaderId;
    public final MainActivity activity;

    public MainLoaderCallbacks(MainActivity activity, int loaderId) {
        this.loaderId = loaderId;
        this.activity = activity;
    }
}
