/*
 * Hides and shows the system bars and the action bar around one view, with a timer that hides them
 * again after a delay. getInstance picks the Nougat handler when CompatibilityUtils.HAS_NOUGAT is
 * set, otherwise the legacy one. The legacy handler writes system UI flags to the view, and the
 * view's visibility callback then updates the visible field, notifies the one registered listener,
 * shows or hides the action bar and re-arms or cancels the hide timer. The timer is an
 * AutoHideHandler on the main looper. init must be called to attach the callback, and onDestroy
 * detaches it and drops any pending hide.
 */
package com.zennezo.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.ui.UIVisibilityChangeProvider;

import java.lang.ref.WeakReference;

public class SystemUIVisibilityUtils {

    /**
     * The returned handler does not react to system bar changes until init() is called on it.
     */
    public static UIHandler getInstance(AppCompatActivity activity, View ui, boolean bottomNav) {

        if (CompatibilityUtils.HAS_NOUGAT) {
            return new NougatSystemUIHandler(activity, ui, bottomNav);
        }

        return new LegacySystemUIHandler(activity, ui, bottomNav);
    }

    public static class LegacySystemUIHandler extends BaseUIHandler {
        public final static int uiFlags[] =  {
                View.SYSTEM_UI_FLAG_LOW_PROFILE,
                View.SYSTEM_UI_FLAG_FULLSCREEN,
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        };

        public final static String flagNames[] = {
                "SYSTEM_UI_FLAG_LOW_PROFILE",
                "SYSTEM_UI_FLAG_FULLSCREEN",
                "SYSTEM_UI_FLAG_HIDE_NAVIGATION"
        };

        public int visibilityFlags;
        public final static String className = "com.zennezo.utils.SystemUIVisibilityUtils$b";

        public final View.OnSystemUiVisibilityChangeListener systemUiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only a value with no flags set counts as visible, so LOW_PROFILE alone already
                // counts as hidden.
                boolean vis = visibility == View.SYSTEM_UI_FLAG_VISIBLE;

                setVisible(vis);
                notifyVisibilityChanged(vis);

                if (vis) {
                    delayVisibilityHide();
                } else {
                    // Navigation is still shown: schedule hiding again
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        delayVisibilityHide();
                    } else {
                        // The navigation bar is hidden as asked, so nothing is left to hide and
                        // any pending hide is dropped.
                        cancelVisibilityHide();
                    }
                }


                // The action bar follows the system bars, so after a hide it is hidden too.
                setActionBarVisible(vis);
            }
        };

        public LegacySystemUIHandler(AppCompatActivity activity, View ui, boolean bottomNav) {
            super(activity, ui);
            // With bottomNav false the hide flags are LOW_PROFILE, FULLSCREEN and LAYOUT_STABLE,
            // so the navigation bar stays. With true, HIDE_NAVIGATION is added as well.
            visibilityFlags = (bottomNav ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0)
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        public static String getClassName() {
            return className;
        }

        @Override
        public void init() {
            ui.setOnSystemUiVisibilityChangeListener(systemUiVisibilityListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Detaches the callback so the view stops calling into this handler once it is
            // destroyed.
            ui.setOnSystemUiVisibilityChangeListener(null);
        }

        @Override
        public void setUIVisibility(boolean visible) {
            int newFlags;

            // The listener is told first. The visible field and the action bar are not changed
            // here; they follow later in the system visibility callback.
            notifyVisibilityChanged(visible);

            // Showing keeps only LAYOUT_STABLE, which clears every hide flag while leaving the
            // layout flag set.
            newFlags = visible ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : visibilityFlags;
            ui.setSystemUiVisibility(newFlags);


        }
    }

    public static class NougatSystemUIHandler extends LegacySystemUIHandler {

        public NougatSystemUIHandler(AppCompatActivity activity, View ui, boolean bottomNav) {
            super(activity, ui, bottomNav);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N) // For lint.
        public void setUIVisibility(boolean visible) {
            // In multi-window mode no system flags are written. State, action bar and listener are
            // updated directly, and the hide timer is re-armed even when hiding.
            if (activity.isInMultiWindowMode()) {
                setVisible(visible);
                setActionBarVisible(visible);
                notifyVisibilityChanged(visible);
                delayVisibilityHide();
            } else {
                super.setUIVisibility(visible);
            }
        }
    }

    public static abstract class BaseUIHandler implements UIHandler {
        public final View ui;
        public final AppCompatActivity activity;
        public final ActionBar actionBar;

        public boolean visible = true;
        public boolean autoHideEnabled = true;

        public OnUIVisibilityChangeListener visibilityListener;

        /**
         * Each handler gets its own AutoHideHandler. The weak reference inside it means a queued
         * message does not keep this object reachable.
         */
        public final Handler autoHideHandler = new AutoHideHandler(BaseUIHandler.this);

        public BaseUIHandler(AppCompatActivity activity, View ui) {
            this.activity = activity;
            this.actionBar = activity.getSupportActionBar();
            this.ui = ui;

        }

        public void notifyVisibilityChanged(boolean visible) {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }

        @Override
        public final void delayVisibilityHide() {
            if (autoHideEnabled) {
                // Any earlier hide is removed first, so at most one is pending. Each call restarts
                // the full 3000 ms countdown.
                autoHideHandler.removeMessages(AutoHideHandler.HIDE_MSG_ID);
                Message msg = autoHideHandler.obtainMessage(AutoHideHandler.HIDE_MSG_ID);
                autoHideHandler.sendMessageDelayed(msg, AutoHideHandler.HIDE_DELAY_MILLIS);
            }
        }

        public final void cancelVisibilityHide() {
            autoHideHandler.removeMessages(AutoHideHandler.HIDE_MSG_ID);
        }

        @Override
        public final void setAutoHideEnabled(boolean enabled) {
            if (autoHideEnabled != enabled) {
                // Any change of the setting drops the pending hide. Turning it back on does not
                // schedule a new one.
                autoHideHandler.removeMessages(AutoHideHandler.HIDE_MSG_ID);
                autoHideEnabled = enabled;
            }
        }

        public final void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void setActionBarVisible(boolean visible) {
            if (actionBar == null) {
                return;
            }
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        @Override
        public void onDestroy() {
            autoHideHandler.removeMessages(AutoHideHandler.HIDE_MSG_ID);

        }

        @Override
        public void registerOnUIVisibilityChangeListener(OnUIVisibilityChangeListener listener) {
            // Only one listener is held, so a new registration replaces the previous one.
            this.visibilityListener = listener;
        }

        @Override
        public void unregisterOnUIVisibilityChangeListener(OnUIVisibilityChangeListener listener) {
            // Clears whatever listener is held, whatever the argument is.
            this.visibilityListener = null;
        }

        @Override
        public void toggle() {
            // Flips based on the visible field. The legacy path updates that field only through
            // the system callback, so two quick calls can both see the same value.
            setUIVisibility(!visible);
        }

        public static class AutoHideHandler extends Handler {

            public static final int HIDE_MSG_ID = 1;
            public static final int HIDE_DELAY_MILLIS = 3000;

            public final WeakReference<BaseUIHandler> handlerRef;

            public AutoHideHandler(BaseUIHandler handler) {
                // Messages run on the main thread, so setUIVisibility touches the views on the UI
                // thread.
                super(Looper.getMainLooper());
                handlerRef = new WeakReference<>(handler);
            }

            @Override
            public void handleMessage(Message msg) {
                BaseUIHandler handler = handlerRef.get();
                if (handler == null) {
                    return;
                }
                if (!handler.autoHideEnabled) {
                    return;
                }
                boolean autoHide = (msg.what == HIDE_MSG_ID);
                // Without an action bar the timer fires but never hides anything.
                if (autoHide && handler.actionBar != null) {
                    handler.setUIVisibility(false);
                }
            }
        }
    }

    public interface UIHandler extends UIVisibilityChangeProvider {

        void init();

        void onDestroy();

        void toggle();

    }
}
