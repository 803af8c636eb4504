/*
 * Coordinator behavior that keeps its child raised by the full height of the ComposeMessageLayout
 * it depends on, updated whenever that view changes.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CommunityMessagesSnackbarHolderBehavior extends CoordinatorLayout.Behavior {

    public CommunityMessagesSnackbarHolderBehavior() {
    }

    public CommunityMessagesSnackbarHolderBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public final boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child,
                                         @NonNull View dependency) {
        return dependency instanceof ComposeMessageLayout;
    }

    @Override
    public final boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child,
                                                @NonNull View dependency) {
        // Only the height counts and the dependency's own translation is ignored, e.g. a 200 px
        // layout moves the child to -200.
        float translationY = -dependency.getHeight();
        child.setTranslationY(translationY);
        return true;
    }
}
