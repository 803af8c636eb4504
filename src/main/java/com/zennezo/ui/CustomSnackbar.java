/*
 * A bottom bar built from any layout. make finds a suitable parent above the given view, inflates
 * the layout without attaching it, and wraps the result in a CustomSnackbar with the requested
 * duration. The constructor removes the bar view's default padding so the inflated layout fills
 * it.
 */
package com.zennezo.ui;

import com.qualalia.view.R;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.view.ViewInflater;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    /**
     * The inflated content view that was passed to the constructor.
     */
    public final View anchorView;

    public CustomSnackbar(ViewGroup parent, View content, com.lansano.otpublishers.headless.Internal.Helper.f_2 contentViewCallback) {
        super(parent, content, contentViewCallback);
        this.anchorView = content;
        View view = getView();
        // Zero padding lets the custom layout reach the bar's edges.
        view.setPadding(0, 0, 0, 0);
    }

    @NonNull
    public static CustomSnackbar make(@NonNull View view, @LayoutRes int layoutId, @BaseTransientBottomBar.Duration int duration) {
        // Walk up the hierarchy: a CoordinatorLayout or the content frame wins, otherwise the outermost FrameLayout
        ViewGroup parent = null;
        do {
            if (view instanceof CoordinatorLayout) {
                parent = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parent = (ViewGroup) view;
                    break;
                }
                // A plain FrameLayout is only a fallback, and each later one overwrites it, so the
                // outermost is kept. A view inside a FrameLayout inside a CoordinatorLayout yields
                // the CoordinatorLayout. With neither a CoordinatorLayout nor the content frame,
                // the topmost FrameLayout is chosen.
                parent = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                } else {
                    // A parent that is not a View ends the walk. If no FrameLayout or
                    // CoordinatorLayout was met, parent stays null.
                    view = null;
                }
            }
        } while (view != null);

        // attachToRoot is false because the bar adds the content to its own view.
        View content = ViewInflater.inflate(
                parent,
                layoutId,
                parent,
                false
        );
        CustomSnackbar customSnackbar = new CustomSnackbar(
                parent,
                content,
                new com.lansano.otpublishers.headless.Internal.Helper.f_2()
        );
        customSnackbar.setDuration(duration);
        return customSnackbar;
    }


}
