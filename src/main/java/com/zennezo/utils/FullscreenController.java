/*
 * Shows and hides the action bar and system bars of a photo viewer, and hides them again 3 seconds
 * after scheduleHide through WeakActivityHandler. Mode 1 pairs a WindowInsetsListener with
 * WindowInsetsControllerCompat and inset mask 5; any other mode pairs a SystemUiVisibilityListener
 * with legacy flags set on the view pager. uiVisible holds the last state and is written here and
 * by both listeners. In multi-window mode only the action bar is toggled and the auto-hide is
 * rescheduled.
 */
package com.zennezo.utils;

import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.VisibilityListener;
import com.zennezo.ui.view.ViewPagerWithControllableSwipe;

public final class FullscreenController implements VisibilityListener {

    public final CommunityPhotosActivity activity;
    public final ActionBar actionBar;
    public final ViewPagerWithControllableSwipe viewPager;
    /**
     * Message 1 on this main-looper handler calls onVisibilityChanged(false).
     */
    public final WeakActivityHandler hideHandler = new WeakActivityHandler(this);

    public int mode;
    public int systemUiFlags;
    public boolean uiVisible = true;
    public Object listener;

    public FullscreenController(CommunityPhotosActivity activity,
                                ViewPagerWithControllableSwipe viewPager,
                                int mode) {
        this.activity = activity;
        this.actionBar = activity.getSupportActionBar();
        this.viewPager = viewPager;
        this.mode = mode;
        switch (mode) {
            case 1:
                this.listener = new WindowInsetsListener(this);
                // Inset types: status bars | caption bar
                this.systemUiFlags = 5;
                break;
            default:
                this.listener = new SystemUiVisibilityListener(this);
                // Hidden state for the legacy mode: layout stable, fullscreen and low profile.
                // Showing keeps only layout stable, so the layout does not jump between the two
                // states.
                this.systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                break;
        }
    }

    /**
     * Drops any pending hide first, so repeated calls keep pushing the hide 3 seconds out.
     */
    public void scheduleHide() {
        Handler hideHandler = this.hideHandler;
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, 3_000L);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        switch (this.mode) {
            case 0:
                // In multi-window mode the system bars are left alone. Only the action bar is
                // toggled, and scheduleHide runs whether the UI was shown or hidden.
                if (this.activity.isInMultiWindowMode()) {
                    this.uiVisible = visible;

                    ActionBar actionBar = this.actionBar;
                    if (visible) {
                        actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                    scheduleHide();
                } else {
                    // Outside multi-window mode only the view pager's flags change; the action bar
                    // is not touched here.
                    viewPager.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : systemUiFlags);
                }
                break;
            default: {
                Window window = this.activity.getWindow();
                View decorView = window.getDecorView();
                // The compat controller picks the insets implementation for the API level.
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);

                this.uiVisible = visible;

                ActionBar actionBar = this.actionBar;
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
                // In multi-window mode the insets are left as they are.
                if (this.activity.isInMultiWindowMode()) {
                    scheduleHide();
                } else {
                    // The inset mask set in the constructor (5 in mode 1).
                    int types = this.systemUiFlags;
                    if (visible) {
                        insetsController.show(types);
                    } else {
                        insetsController.hide(types);
                    }
                }
                break;
            }
        }
    }
}
