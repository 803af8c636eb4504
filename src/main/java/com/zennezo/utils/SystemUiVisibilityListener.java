/*
 * Keeps FullscreenController in step with legacy system UI visibility changes. uiVisible is true
 * only when the visibility flags are 0, and the action bar follows it.
 */
package com.zennezo.utils;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final FullscreenController controller;

    public SystemUiVisibilityListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        FullscreenController controller = this.controller;
        controller.uiVisible = visibility == View.SYSTEM_UI_FLAG_VISIBLE;
        if (controller.uiVisible) {
            controller.scheduleHide();
        } else {
            // While the UI is hidden, the auto-hide stays scheduled unless the navigation bar is
            // hidden too; in that case the pending hide is dropped.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                controller.scheduleHide();
            } else {
                controller.hideHandler.removeMessages(1);
            }
        }
        if (controller.uiVisible) {
            controller.actionBar.show();
        } else {
            controller.actionBar.hide();
        }
    }
}
