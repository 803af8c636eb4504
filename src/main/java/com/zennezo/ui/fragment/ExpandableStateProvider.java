/*
 * Supplies an ExpandableState, or null when there is none.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.Nullable;

public interface ExpandableStateProvider {
    @Nullable
    ExpandableState getExpandableState();
}
