package com.zennezo.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hooks for placing ad views inside a parent ViewGroup. onCreateAdLayout may return null;
 * onAddAdView and onRemoveAdView take a non-null layout, so a null result leaves nothing to pass
 * on.
 */
public interface AdsCallback {
    /**
     * Attach itself to parent {@code ViewGroup}.
     * @param parent parent.
     */
    void onAttach(@NonNull ViewGroup parent);

    /**
     * Called to check if an ad view could be added to parent {@code ViewGroup}.
     * @param parent parent.
     * @param childPosition position of an item.
     * @param childCount number of items.
     * @return the position where an ad view will be added to.
     */
    int onFindAdPosition(@NonNull ViewGroup parent, int childPosition, int childCount);

    /**
     * Create an {@code View}-container for an ad.
     * @param parent parent.
     * @param position position where to add an ad view.
     * @return container was create or null if did not.
     */
    @Nullable
    View onCreateAdLayout(@NonNull ViewGroup parent, int position);

    /**
     * Callback, called when an ad view added to a parent.
     * @param parent parent.
     * @param adsLayout ads layout.
     * @param position position.
     */
    void onAddAdView(@NonNull ViewGroup parent, @NonNull View adsLayout, int position);

    /**
     * Callback, called when an ad view removed from a parent.
     * @param parent parent.
     * @param adsLayout ads layout.
     * @param position position.
     */
    void onRemoveAdView(@NonNull ViewGroup parent, @NonNull View adsLayout, int position);

    /**
     * Detach from parent {@code ViewGroup}.
     * @param parent parent.
     */
    void onDetach(@NonNull ViewGroup parent);
}
