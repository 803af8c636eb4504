/*
 * Toggles the fullscreen UI on each finger-down touch by asking the activity's
 * FullscreenController to switch to the opposite of its current visibility.
 */
package com.zennezo.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.zennezo.utils.FullscreenController;

public final class CommunityPhotosTapListener implements View.OnTouchListener {
    public final CommunityPhotosActivity activity;

    public CommunityPhotosTapListener(CommunityPhotosActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommunityPhotosActivity a = activity;
        // Only ACTION_DOWN toggles, so the move and up events of the same tap do not flip it back.
        // A null controller skips the toggle.
        if (a.uiVisibilityHelper != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            FullscreenController fullscreenController = a.uiVisibilityHelper;
            fullscreenController.onVisibilityChanged(!fullscreenController.uiVisible);
        }
        // Returning false leaves the event unconsumed, so the view and other handlers still
        // receive it.
        return false;
    }
}
