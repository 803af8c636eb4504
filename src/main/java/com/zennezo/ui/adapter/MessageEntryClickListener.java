/*
 * Entry click listener that also reports, through onLeadersNameClick, the list position of a name
 * click.
 */
package com.zennezo.ui.adapter;

public interface MessageEntryClickListener<T> extends EntryClickListener<T> {
    void onLeadersNameClick(int position);
}
