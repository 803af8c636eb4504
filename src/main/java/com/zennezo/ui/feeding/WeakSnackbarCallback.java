/*
 * Snackbar dismissal callback that clears the fragment's snackbar field. Both references are weak,
 * so the callback keeps neither object reachable, and nothing happens once either one is gone.
 */
package com.zennezo.ui.feeding;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.CustomSnackbar;

import java.lang.ref.WeakReference;

public final class WeakSnackbarCallback extends BaseTransientBottomBar.BaseCallback<CustomSnackbar> {

    public final WeakReference hostRef;
    public final WeakReference snackbarRef;

    public WeakSnackbarCallback(
            final BaseFeedingEditFragment host,
            final CustomSnackbar snackbar) {
        this.hostRef = new WeakReference<>(host);
        this.snackbarRef = new WeakReference<>(snackbar);
    }

    @Override
    public final void onDismissed(final CustomSnackbar snackbar, final int event) {
        final BaseFeedingEditFragment host = (BaseFeedingEditFragment) this.hostRef.get();
        final CustomSnackbar containedSnack = (CustomSnackbar) this.snackbarRef.get();
        if (host != null && containedSnack != null) {
            // The field is cleared only while it still holds this snackbar, so a newer one shown
            // in the meantime stays in place.
            if (containedSnack.equals(host.snackbar)) {
                host.snackbar = null;
            }
        }
    }
}
