/*
 * Holds one expanded or collapsed flag that callers can read and set.
 */
package com.zennezo.ui.fragment;

public interface ExpandableState {
    boolean isExpanded();
    void setExpanded(boolean expanded);
}
