/*
 * Coordinator behavior that moves its child up while a Snackbar is shown, by the part of the
 * snackbar that is on screen. It puts the child back when the snackbar is removed.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class CommunityMessagesNavigationViewBehavior extends CoordinatorLayout.Behavior {

    public CommunityMessagesNavigationViewBehavior() {
    }

    public CommunityMessagesNavigationViewBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public final boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child,
                                         @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final void onAttachedToLayoutParams(@NonNull CoordinatorLayout.LayoutParams params) {
        // Bottom inset dodging is filled in only when the layout params set none.
        if (params.dodgeInsetEdges == 0) {
            params.dodgeInsetEdges = Gravity.BOTTOM;
        }
    }

    @Override
    public final boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child,
                                                @NonNull View dependency) {
        // Example with a 120 px snackbar: fully shown at translation 0 moves the child to -120,
        // and half slid in at 60 moves it to -60. At translation 120 or more it gets 0, since the
        // result is capped at 0.
        float translationY = Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // Returning true tells the CoordinatorLayout that the child's position changed.
        return true;
    }

    @Override
    public final void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child,
                                             @NonNull View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        child.setTranslationY(0);
    }
}
