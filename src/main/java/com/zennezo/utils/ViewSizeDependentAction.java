package com.zennezo.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

import java.lang.ref.WeakReference;

/**
 * Executes action whenever view has a size.
 * It is used to ensure that any particular action will be executed only when view has a size.
 */
public abstract class ViewSizeDependentAction<T extends View> implements ViewTreeObserver.OnPreDrawListener {
    public final WeakReference<T> viewRef;
    /**
     * View.setTag(int, Object) needs an application resource id as the key, so an existing layout
     * id serves as a unique key. The tag marks which action is currently registered on the view.
     */
    public static final int TAG_KEY_INSTANCE = R.layout.view_native_article_image_header;


    public ViewSizeDependentAction(@NonNull T view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean onPreDraw() {
        T view = getView();
        // Cancel before execute so the listener is removed and the tag cleared. This way the
        // action runs once, not on every frame.
        if (view != null && hasSize(view)) {
            cancel(view);
            execute(view);
        }
        // Returning true lets the current draw pass continue.
        return true;
    }

    /**
     * Posts this action to the callback list,
     * to be run when there is a view and its size is available.
     */
    public void post() {
        T view = getView();
        // Only one action is kept per view. Posting the same instance again does nothing, while a
        // different action already on the view is cancelled first.
        if (view != null && !isPosted(view)) {
            cancel(view);
            if (hasSize(view)) {
                execute(view);
            } else {
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                // Adding a listener to a dead ViewTreeObserver throws IllegalStateException.
                if (viewTreeObserver.isAlive()) {
                    view.setTag(TAG_KEY_INSTANCE, this);
                    viewTreeObserver.addOnPreDrawListener(this);
                }
            }
        }
    }

    /**
     * Cancels execution of the current action.
     */
    public void cancel() {
        T view = getView();
        if (view != null) {
            cancel(view);
        }
    }

    @Nullable
    public T getView() {
        return viewRef.get();
    }

    private boolean hasSize(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    private boolean isPosted(@NonNull T view) {
        return view.getTag(TAG_KEY_INSTANCE) == this;
    }

    /**
     * Removes whichever action is tagged on the view, not necessarily this one.
     */
    public static <T extends View> void cancel(@NonNull T view) {
        Object tag = view.getTag(TAG_KEY_INSTANCE);
        if (tag instanceof ViewSizeDependentAction) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) tag);
            }
            view.setTag(TAG_KEY_INSTANCE, null);
        }
    }

    /**
     * Executes action when given view has width & height
     *
     * @param view view that has width & height
     */
    public abstract void execute(@NonNull T view);
}
