/*
 * Lets a caller decide, per position, whether an item is enabled.
 */
package com.zennezo.ui.fragment;

public interface ItemFilter {

    boolean isItemEnabled(int position);
}
