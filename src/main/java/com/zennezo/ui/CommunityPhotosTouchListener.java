/*
 * Keeps the photo screen's UI up while the user touches it. Every touch event first reschedules
 * the controller's hide, then goes to a GestureDetector built around a FeedingGestureListener in
 * mode 2.
 */
package com.zennezo.ui;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.breastfeeding.FeedingGestureListener;
import com.zennezo.utils.FullscreenController;

public final class CommunityPhotosTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final CommunityPhotosActivity activity;

    public CommunityPhotosTouchListener(CommunityPhotosActivity activity) {
        this.activity = activity;
        this.gestureDetector = new GestureDetector(
                activity, new FeedingGestureListener(this, 2)
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommunityPhotosActivity a = activity;
        FullscreenController fullscreenController = a.uiVisibilityHelper;
        if (fullscreenController != null) {
            // Rescheduling on every event, not only on down, keeps pushing the hide back while a
            // finger moves.
            fullscreenController.scheduleHide();
        }
        this.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view still handles it after the
        // detector has seen it.
        return false;
    }

}
