/*
 * Looks up the date-set listener for the tab at a given position.
 */
package com.zennezo.ui.fragment;

public interface TabProvider {

    DateSetListener getTab(int position);
}
