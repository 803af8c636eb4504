/*
 * Delays loading an image into a view until the view is visible on screen, and cancels and clears
 * the image when it goes out of view. On its first call, bind registers a lifecycle listener and
 * an attach-state listener, plus a pre-draw listener while the view is attached. On every
 * pre-draw, visibility is checked again through VisibilityHelper, and setVisible posts or cancels
 * the request only when visibility flips. Subclasses supply the container lookup and the request
 * to post. recycle, also run from onDestroy, removes the listeners, and the next bind registers
 * them again.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityHelper;

/**
 * Delay loading image till view become visible.
 *
 * @param <V> view
 * @param <D> image data
 */
public abstract class DeferredImageLoadingHelper<V extends View, D>
        implements ContainerLookup, View.OnAttachStateChangeListener,
        ViewLifecycleProvider.Listener, ViewTreeObserver.OnPreDrawListener {

    public final V view;
    public final ViewLifecycleProvider lifecycleProvider;

    /**
     * Null until initVisibilityTracking runs; a non-null value also marks that the listeners are
     * registered, which recycle relies on.
     */
    public VisibilityHelper visibilityHelper;
    public D data;
    /**
     * Last known visibility; the request is re-run only when this changes.
     */
    public boolean visible;

    public DeferredImageLoadingHelper(@NonNull ViewLifecycleProvider lifecycleWrapper,
                                      @NonNull V view) {
        this.lifecycleProvider = lifecycleWrapper;
        this.view = view;
    }

    @Override
    public abstract View lookupContainer(View view);

    @NonNull
    public abstract ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull V view, @NonNull D data);

    public final void updateVisibility() {
        if (visibilityHelper != null) {
            setVisible(visibilityHelper.isVisible());
        }
    }

    public final void initVisibilityTracking() {
        // The null check keeps repeated binds from registering the same listeners twice.
        if (visibilityHelper == null) {
            lifecycleProvider.registerLifecycleListener(this);
            visibilityHelper = new VisibilityHelper(view, this);
            visibilityHelper.setVisibilityPercent(0.02f);
            visible = visibilityHelper.isVisible();
            view.addOnAttachStateChangeListener(this);
            // A view that is already attached gets no attach callback, so the pre-draw listener is
            // added directly here.
            if (ViewCompat.isAttachedToWindow(view)) {
                onViewAttachedToWindow(view);
            }
        }
    }

    public void bind(@Nullable D data) {
        this.data = data;
        initVisibilityTracking();
        // Runs the request at once with the current visibility: new data on a visible view loads
        // now, and null data cancels and clears.
        handleImageRequest(view, data, visible);
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // With no data there is nothing to load, so a visibility flip does nothing.
            if (data != null) {
                handleImageRequest(view, data, visible);
            }
        }
    }

    public void handleImageRequest(@NonNull V view, @Nullable D data, boolean isVisible) {
        if (isVisible && data != null) {
            onCreateImageLoadingRequest(view, data).post();
        } else {
            // A hidden view or null data cancels any pending size-dependent action; for an
            // ImageView it also cancels the loader request and clears the drawable.
            ViewSizeDependentAction.cancel(view);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Cancel image loading request
                UIUtils.getImageLoader(view.getContext()).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onResume() {
        // nop
    }

    @Override
    public void onPause() {
        // nop
    }

    @Override
    public void onStart() {
        // nop
    }

    @Override
    public void onStop() {
        // nop
    }

    @Override
    public void onDestroy() {
         // Destroying the view lifecycle releases all the listeners through recycle.
         recycle();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        ViewTreeObserver observer = this.view.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws on add or remove, so it is checked
        // first.
        if (observer.isAlive()) {
            observer.addOnPreDrawListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        ViewTreeObserver observer = this.view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        // Detaching counts as becoming hidden, so the image request is cancelled and the image
        // cleared.
        setVisible(false);
    }

    @Override
    public boolean onPreDraw() {
        updateVisibility();
        // Returning true lets the frame draw; this listener only samples visibility.
        return true;
    }

    /**
     * Removes the lifecycle, attach and pre-draw listeners; a later bind registers them again.
     */
    public void recycle() {
        if (visibilityHelper != null) {
            lifecycleProvider.unregisterLifecycleListener(this);
            this.view.removeOnAttachStateChangeListener(this);
            ViewTreeObserver observer = this.view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
            visibilityHelper = null;
        }
    }
}
