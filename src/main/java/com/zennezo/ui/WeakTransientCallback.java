/*
 * A bar callback that holds its target weakly. On dismissal it removes itself from the bar and, if
 * the target still exists, calls onBarDismissed with it. onShown only reads the reference and acts
 * on nothing.
 */
package com.zennezo.ui;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.ref.WeakReference;

public abstract class WeakTransientCallback extends BaseTransientBottomBar.BaseCallback {
    public final WeakReference<Object> target;

    public WeakTransientCallback(Object target) {
        super();
        this.target = new WeakReference<>(target);
    }

    @Override
    public final void onShown(Object transientBottomBar) {
        target.get();
    }

    @Override
    public final void onDismissed(Object transientBottomBar, int event) {
        BaseTransientBottomBar o = (BaseTransientBottomBar) transientBottomBar;
        // The callback is removed before the host check, so it detaches even when the host is
        // already gone.
        o.removeCallback(this);
        final Object host = target.get();
        if (host != null) {
            onBarDismissed(o, host);
        }
    }

    public abstract void onBarDismissed(BaseTransientBottomBar transientBottomBar, Object host);
}
