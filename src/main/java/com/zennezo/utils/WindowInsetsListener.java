package com.zennezo.utils;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public final FullscreenController controller;

    public WindowInsetsListener(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        FullscreenController controller = this.controller;
        // Visibility is read from the insets on every dispatch, not from the last requested state.
        // The chrome counts as shown while the inset types the controller toggles are visible.
        controller.uiVisible = insets.isVisible(controller.systemUiFlags);

        if (controller.uiVisible) {
            controller.actionBar.show();
        } else {
            controller.actionBar.hide();
        }

        // Hands the insets to the view's default handling so normal consumption still happens.
        return v.onApplyWindowInsets(insets);
    }
}
