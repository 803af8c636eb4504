/*
 * Adds a cached lookup of the view that contains the image to the deferred image loading helper.
 * That view is either the nearest ancestor with a given id or the image's direct parent. The cache
 * is cleared when the fragment is destroyed or the view detaches, so the next lookup searches the
 * current hierarchy again.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;

public abstract class SimpleDeferredImageLoadingHelper<V extends View, D>
        extends DeferredImageLoadingHelper<V, D> {
    public final @IdRes int parentViewId;
    public View containerView;

    public SimpleDeferredImageLoadingHelper(
            @NonNull ViewLifecycleProvider fragment,
            @NonNull V imageView,
            @IdRes int layoutViewId) {
        super(fragment, imageView);
        parentViewId = layoutViewId;
    }

    @Override
    public View lookupContainer(View imageView) {
        // The lookup runs only while nothing is cached. A zero or negative id selects the direct
        // parent instead of an id search.
        if (containerView == null) {
            containerView = (parentViewId > 0)
                    ? UIUtils.findParentWithId(imageView, parentViewId)
                    : (View) imageView.getParent();
        }
        return containerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        containerView = null;
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        // Reset the container view.
        containerView = null;
    }
}
