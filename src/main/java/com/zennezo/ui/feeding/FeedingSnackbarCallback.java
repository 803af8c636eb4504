/*
 * Clears the panel fragment's snackbar field when the snackbar it tracks is dismissed. Both are
 * held weakly, so this callback keeps neither alive. If either has been collected, or the fragment
 * has since set a different snackbar, the field is left as it is.
 */
package com.zennezo.ui.feeding;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.CustomSnackbar;

import java.lang.ref.WeakReference;

public final class FeedingSnackbarCallback extends BaseTransientBottomBar.BaseCallback {
    public final WeakReference dialogRef;
    public final WeakReference fragmentRef;

    public FeedingSnackbarCallback(BreastFeedingPanelFragment breastFeedingPanelFragment, CustomSnackbar customSnackbar) {
        this.fragmentRef = new WeakReference(breastFeedingPanelFragment);
        this.dialogRef = new WeakReference(customSnackbar);
    }

    @Override // com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback
    public final void onDismissed(Object obj, int i) {
        BreastFeedingPanelFragment breastFeedingPanelFragment = (BreastFeedingPanelFragment) this.fragmentRef.get();
        CustomSnackbar customSnackbar = (CustomSnackbar) obj;
        CustomSnackbar customSnackbar2 = (CustomSnackbar) this.dialogRef.get();
        // Compares the remembered snackbar, not the dismissed argument, with the fragment's
        // current one.
        if (breastFeedingPanelFragment != null && customSnackbar2 != null && customSnackbar2.equals(breastFeedingPanelFragment.snackbar)) {
            breastFeedingPanelFragment.snackbar = null;
        }
    }
}
