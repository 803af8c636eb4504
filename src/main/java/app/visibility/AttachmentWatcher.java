/*
 * Drives a VisibilityTracker from view events. It registers for attach and detach, and while the
 * view is attached it also listens for scroll and layout changes. On each such change it
 * recomputes visibility with the tracker's calculator and passes the result to setVisible.
 * Detaching unregisters those listeners and reports the view hidden.
 */
package app.visibility;

import android.view.View;
import android.view.ViewTreeObserver;

public final class AttachmentWatcher implements TrackerStarter,
        ViewTreeObserver.OnScrollChangedListener, View.OnLayoutChangeListener,
        View.OnAttachStateChangeListener {
    public VisibilityTracker target;

    @Override
    public final void attach(VisibilityTracker tracker) {
        // Only the first tracker is taken; later attach calls are ignored.
        if (target == null) {
            target = tracker;
            View v = target.view;
            // Removing before adding keeps a repeated registration from adding this listener
            // twice.
            v.removeOnAttachStateChangeListener(this);
            v.addOnAttachStateChangeListener(this);
            // An already attached view won't fire the attach callback, so the attach handling runs
            // directly here.
            if (v.isAttachedToWindow()) {
                onViewAttachedToWindow(v);
            }
        }
    }

    // Attach Listener Implementation

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Recheck visibility when the view is scrolled.
        ViewTreeObserver vto = view.getViewTreeObserver();
        // A dead ViewTreeObserver can't take listeners, so the scroll listener is skipped, but the
        // layout listener is still added.
        if (vto.isAlive()) {
            vto.removeOnScrollChangedListener(this);
            vto.addOnScrollChangedListener(this);
        }
        // Do the same for layout changes.
        view.removeOnLayoutChangeListener(this);
        view.addOnLayoutChangeListener(this);
        if (target != null) {
            System.nanoTime();
            target.setVisible(target.calculator.isVisible());
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnScrollChangedListener(this);
        }
        view.removeOnLayoutChangeListener(this);
        if (target != null) {
            // A detached view is reported hidden; setVisible notifies only if this is a change and
            // a listener is set.
            target.setVisible(false);
        }
    }

    // Visibility Update Listeners

    @Override
    public final void onScrollChanged() {
        if (target != null) {
            System.nanoTime();
            target.setVisible(target.calculator.isVisible());
        }
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (target != null) {
            System.nanoTime();
            target.setVisible(target.calculator.isVisible());
        }
    }
}
