/*
 * Narrows SimpleDeferredImageLoadingHelper to an ImageView loaded from String data and passes the
 * container id through; subclasses still supply the loading request.
 */
package com.zennezo.ui.adapter.viewholder;

import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.ViewLifecycleProvider;

public abstract class DeferredImageViewUrlLoadingHelper extends
        SimpleDeferredImageLoadingHelper<ImageView, String> {

    public DeferredImageViewUrlLoadingHelper(@NonNull ViewLifecycleProvider lifecycleProvider,
                                             @NonNull ImageView view,
                                             @IdRes int containerId) {
        super(lifecycleProvider, view, containerId);
    }
}
