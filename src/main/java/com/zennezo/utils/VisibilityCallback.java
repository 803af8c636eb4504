/*
 * A Picasso callback that sets a weakly held view's visibility when a load finishes, using one
 * value on success and another on error. If the view has already been collected, nothing happens.
 */
package com.zennezo.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

public class VisibilityCallback implements Callback {

    public final WeakReference<View> viewRef;
    public final int visibilityOnSuccess;
    public final int visibilityOnError;

    /**
     * Uses the same visibility for both outcomes. For example, View.VISIBLE shows the view whether
     * or not the image loaded.
     */
    public VisibilityCallback(@NonNull View view, int visibility) {
        this(view, visibility, visibility);
    }

    public VisibilityCallback(@NonNull View view, int visibilityOnSuccess, int visibilityOnError) {
        viewRef = new WeakReference<>(view);
        this.visibilityOnSuccess = visibilityOnSuccess;
        this.visibilityOnError = visibilityOnError;
    }

    @Override
    public void onSuccess() {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibilityOnSuccess);
        }
    }

    @Override
    public void onError(Exception e) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibilityOnError);
        }
    }

    @Nullable
    public View getView() {
        return viewRef.get();
    }
}
