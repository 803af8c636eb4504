/*
 * Snackbar callback that holds its target only through a weak reference, so the bar does not keep
 * the target alive. Shown and dismissed events reach the overridable methods that take the target
 * only while the target still exists.
 */
package com.zennezo.ui;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.ref.WeakReference;

/**
 * Callback class with weak reference of any {@code T} implementation.
 */

public class WeakBaseSnackbarCallback<T, B extends BaseTransientBottomBar<B>> extends BaseTransientBottomBar.BaseCallback<B> {

    public final WeakReference<T> reference;

    public WeakBaseSnackbarCallback(T resource) {
        this.reference = new WeakReference<>(resource);
    }

    @Override
    public final void onShown(B bar) {
        T resource = this.reference.get();
        if (resource != null) {
            onShown(bar, resource);
        }
    }

    public void onShown(B bar, T resource) {
    }

    @Override
    public final void onDismissed(B bar, int event) {
        // Removes this callback before checking the target, so the bar drops it even when the
        // target has already been collected.
        bar.removeCallback(this);
        T resource = this.reference.get();
        if (resource != null) {
            onDismissed(bar, event, resource);
        }
    }

    public void onDismissed(B bar, int event, @NonNull T resource) {
    }

}
