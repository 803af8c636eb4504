/*
 * Narrows every child of a view group to the smaller of the group's current width and a maximum
 * width taken from a dimension resource. The width is read when the deferred action runs, not when
 * it is built. After the run, the action cancels itself on the root whether or not any width
 * changed.
 */
package com.zennezo.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.R;
import com.zennezo.utils.DeferredViewAction;

/**
 * Adjusts children width to max allowed width.
 */
public final class ChildWidthAdjuster extends DeferredViewAction {

    /**
     * Pixel size of summary_view_max_width, resolved once when the action is built.
     */
    public final int maxWidth;

    public ChildWidthAdjuster(ViewGroup view) {
        super(view);
        this.maxWidth = view.getResources().getDimensionPixelSize(R.dimen.summary_view_max_width);
    }

    @Override
    public final void execute(@NonNull View view) {
        final ViewGroup root = (ViewGroup) view;
        final int width = root.getWidth();
        final int size = maxWidth;
        // A width of 0 usually means the group has not been laid out yet, so the children are left
        // alone rather than set to zero.
        if (width > 0 && size > 0) {
            // For example, a 1080 px group with a 600 px maximum gives 600 px children, and a 400
            // px group gives 400 px children.
            int adjustedSize = Math.min(width, size);
            final int count = root.getChildCount();
            for (int index = 0; index < count; ++index) {
                View child = root.getChildAt(index);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Layout params are reassigned only when the width differs, since setLayoutParams
                // requests another layout pass.
                if (params.width != adjustedSize) {
                    params.width = adjustedSize;
                    child.setLayoutParams(params);
                }
            }
        }
        // Runs after the loop and also when the guard failed.
        DeferredViewAction.cancel(root);
    }
}
