/*
 * Click listener for a snackbar action that holds its target only through a weak reference. It
 * forwards clicks to the abstract onClick that takes the target, and clicks that arrive after the
 * target is collected are dropped.
 */
package com.zennezo.ui;

import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakSnackbarActionClickListener<T> implements View.OnClickListener {

    public final WeakReference<T> reference;

    public WeakSnackbarActionClickListener(T resource) {
        this.reference = new WeakReference<>(resource);
    }

    @Override
    public final void onClick(View v) {
        // Reads the target once into a local, so it cannot be collected between the null check and
        // the call.
        T resource = this.reference.get();
        if (resource != null) {
            onClick(v, resource);
        }
    }

    // Called only while the referenced object is still alive
    public abstract void onClick(View v, @NonNull T resource);
}
