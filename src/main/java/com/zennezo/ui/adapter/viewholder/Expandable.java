/*
 * Contract for an item whose view expands and collapses, plus a content measure in pixels.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

public interface Expandable {

    @NonNull
    View getExpandableView();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    @Px
    int getContentDifferences();

}
