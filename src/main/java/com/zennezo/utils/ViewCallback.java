/*
 * A Picasso callback that holds its view through a weak reference, so a pending load does not keep
 * the view alive. It forwards success or error to the overridable onSuccess(view) and
 * onError(view) hooks only while the view still exists.
 */
package com.zennezo.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

public class ViewCallback<T extends View> implements Callback {

    public final WeakReference<T> viewRef;

    public ViewCallback(@NonNull T view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onError(Exception e) {
        T view = getView();
        if (view != null) {
            onError(view);
        }
    }

    @Override
    public void onSuccess() {
        T view = getView();
        if (view != null) {
            onSuccess(view);
        }
    }

    @Nullable
    public T getView() {
        return viewRef.get();
    }

    public void onSuccess(@NonNull T view) {
    }

    public void onError(T view) {
    }
}
