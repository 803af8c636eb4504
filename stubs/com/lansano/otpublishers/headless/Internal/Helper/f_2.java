// Stand-in for a helper of the consent SDK (not served) that the app's code uses as the content
// callback of its custom snackbar (com.zennezo.ui.CustomSnackbar): the snackbar's own content has
// no enter or exit animation of its own. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal.Helper;

import com.google.android.material.snackbar.ContentViewCallback;

public final class f_2 implements ContentViewCallback {

    @Override
    public void animateContentIn(int delay, int duration) {
        // The bar itself slides in; its content stays as it is.
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        // The bar itself slides out; its content stays as it is.
    }
}
