/*
 * Defers execute until its view has non-zero width and height. post runs it at once on a sized
 * view; otherwise it tags the view under R.id.ad_view and listens for pre-draw. The tag allows one
 * pending action per view, and the weak reference means a vanished view simply stops the action.
 */
package com.zennezo.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.zennezo.R;

import java.lang.ref.WeakReference;

public abstract class DeferredViewAction implements ViewTreeObserver.OnPreDrawListener {

    public final WeakReference<View> viewRef;

    public static <T extends View> void cancel(@NonNull T v) {
        Object tag = v.getTag(R.id.ad_view);
        if (tag instanceof DeferredViewAction) {
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) tag);
            }
            v.setTag(R.id.ad_view, null);
        }
    }

    public void cancel() {
        View v = getView();
        if (v != null) {
            cancel(v);
        }
    }

    public DeferredViewAction(View v) {
        viewRef = new WeakReference<>(v);
    }

    public abstract void execute(View v);

    public View getView() {
        return viewRef.get();
    }

    @Override
    public boolean onPreDraw() {
        View v = getView();
        if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
            cancel(v);
            execute(v);
        }
        // Returns true even when not ready, so the frame still draws and the check repeats on the
        // next one.
        return true;
    }

    public void post() {
        View v = getView();
        // Re-posting an already pending action is a no-op; any other pending action on the view is
        // cancelled first.
        if (v != null && v.getTag(R.id.ad_view) != this) {
            cancel(v);
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                execute(v);
            } else {
                ViewTreeObserver observer = v.getViewTreeObserver();
                if (observer.isAlive()) {
                    v.setTag(R.id.ad_view, this);
                    observer.addOnPreDrawListener(this);
                }
            }
        }
    }
}
